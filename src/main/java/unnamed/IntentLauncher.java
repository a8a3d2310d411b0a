package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;

import com.taldero.R;
import com.taldero.activities.AppointmentActivity;
import com.taldero.activities.ChatActivity;
import com.taldero.activities.CompletedOrderActivity;
import com.taldero.activities.SellerAddStyleActivity;
import com.taldero.activities.VersionActivity;
import com.taldero.pojo.AppVersion;
import com.taldero.pojo.Style;
import com.taldero.pojo.TextType;
import com.taldero.util.MyApplication;

/**
 * Class containing static helper methods for starting activities with parameters.
 */
public class IntentLauncher {
	
	/**
	 * Pick an image for later crop.
	 */
	public static void startPickImage(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Crop an image to a specified size and return the cropped data in the result.
	 */
	public static void startCropImage(Activity activity, int requestCode,
			Uri pickImage, int aspectX, int aspectY, int width, int height) {
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(pickImage, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Crop an image to a specified size and save it to the specified 
	 * Uri output in a JPEG format.
	 */
	public static void startCropImageToOutput(Activity activity, int requestCode,
			Uri pickImage, Uri cropImageOutput, int aspectX, int aspectY,
			int width, int height) {
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(pickImage, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", cropImageOutput);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Crop an image to a specified aspect ratio (if both values are non-zero)
	 * and save it to the specified Uri output in a JPEG format.
	 */
	public static void startCropImageWithAspect(Activity activity, int requestCode,
			Uri pickImage, Uri cropImageOutput, int aspectX, int aspectY) {
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(pickImage, "image/*");
		intent.putExtra("crop", "true");
		if (aspectX != 0 && aspectY != 0) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", cropImageOutput);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/*	
	 * 	Intent implementation within this application.
	 */
	
	/**
	 * Change a text field of the personal information.
	 */
	public static void startChangeText(Activity activity, int requestCode, TextType textType) {
		Intent intent = new Intent("ACTION_TALDERO_CHANGE_TEXT");
		intent.putExtra("textType", textType);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Change the current password to set a new password.
	 */
	public static void startChangePassword(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent("ACTION_TALDERO_CHANGE_PASSWORD"), requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Change the current mobile phone number and set a new mobile phone number.
	 */
	public static void startChangeMobile(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent("ACTION_TALDERO_CHANGE_MOBILE_PHONE"), requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Edit the description of the given field for the given user type.
	 */
	public static void startEditDescription(Activity activity, int requestCode, boolean backValue, String userType, String fieldName, String description) {
		Intent intent = new Intent("ACTION_TALDERO_DESCRIPTION");
		intent.putExtra("backValue", backValue);
		intent.putExtra("userType", userType);
		intent.putExtra("fieldName", fieldName);
		intent.putExtra("description", description);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Change the bust, waistline and hipline values.
	 */
	public static void startEditBwh(Activity activity, int requestCode, int chestline, int waistline, int hipline) {
		Intent intent = new Intent("ACTION_TALDERO_BWH");
		intent.putExtra("chestline", chestline);
		intent.putExtra("waistline", waistline);
		intent.putExtra("hipline", hipline);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * For seller users to edit their styles.
	 * Two ways of editing: insert a new style, update the chosen style.
	 */
	public static void startAddStyle(Activity activity, int requestCode, String userType, boolean isInsert, Style style) {
		Intent intent = new Intent(activity, SellerAddStyleActivity.class);
		intent.putExtra("userType", userType);
		intent.putExtra("isInsert", isInsert);
		intent.putExtra("style", style);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * For certain types of users, go to appointment page
	 * immediately (without setting result)
	 */
	public static void startAppointment(Activity activity, String status, String userType) {
		Intent intent = new Intent(activity, AppointmentActivity.class);
		intent.putExtra("status", status);
		intent.putExtra("userType", userType);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * For certain types of users, go to completed order page
	 * immediately (without setting result)
	 */
	public static void startCompletedOrder(Activity activity, String status) {
		Intent intent = new Intent(activity, CompletedOrderActivity.class);
		intent.putExtra("status", status);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * For message box, show notification after receiving private message
	 */
	public static void showPrivateMessageNotification(Context context, String avatarUrl,
			String userObject, String alertContent) {
		NotificationManager manager = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(context)
				.setContentText("专拍消息")
				.setSmallIcon(R.drawable.ic_logo)
				.setWhen(System.currentTimeMillis())
				.build();
		notification.defaults = Notification.DEFAULT_ALL;
		
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("targetAccount", userObject);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = pendingIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// each notification gets its own id from the shared counter
		manager.notify(Constants.MSGID, notification);
		Constants.MSGID++;
	}
	
	/**
	 * Call the target phone number and insert one tel record to local database.
	 */
	public static void callPhoneAndRecord(Activity activity, String figure, String account,
			String name, String userType, String mobilePhone) {
		//insert one record to database
		TelRecordStore telRecordStore = new TelRecordStore(activity.getBaseContext());
		telRecordStore.insertTelRecord(figure, account, userType, name, mobilePhone);
		
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobilePhone));
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	public static void dialNumber(String mobilePhone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobilePhone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (ContextCompat.checkSelfPermission(MyApplication.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			MyApplication.getContext().startActivity(intent);
		}
	}
	
	/**
	 * Call the target phone number directly from the activity.
	 */
	public static void dialNumberFromActivity(Activity activity, String mobilePhone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobilePhone));
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			activity.startActivity(intent);
		}
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	public static AlertDialog showConfirmDialog(Context context, String title, String msg, String btnConfirm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		 builder.setMessage(msg);
		 builder.setNegativeButton("取消", null);
		 builder.setPositiveButton(btnConfirm, null);
		 AlertDialog alertDialog = builder.create();
		 alertDialog.setCancelable(false);
		 alertDialog.show();
		 return alertDialog;
	}
	
	/**
	 * Open the version page for the given app version.
	 */
	public static void openVersionPage(Context context, AppVersion appVersion) {
		Intent intent = new Intent(context, VersionActivity.class);
		intent.putExtra("appVersion", appVersion);
		context.startActivity(intent);
	}
	
	public static void startPick(Activity activity, int requestCode, 
			boolean isMultipleChoice, int maxAlbumCount) {
		Intent intent;
		if (isMultipleChoice) {
			intent = new Intent("TALDERO_ACTION_MULTIPLE_PICK");
		} else {
			intent = new Intent("TALDERO_ACTION_PICK");
		}
		intent.putExtra("selectNumber", maxAlbumCount);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
