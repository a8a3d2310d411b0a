/*
 * Shows the signed-in user's profile and lets each field be edited. initData reads the stored
 * account and runs LoadUserTask, which fills every view. Some edits open another activity through
 * IntentLauncher with a request code, and onActivityResult sorts the results by that code. Gender,
 * city and region are saved directly by AsyncTasks, which update only their own views. The tasks
 * share the fragment's fields: account, the picked image's path and field name, the picker dialog,
 * and the saved city and region. initData must have loaded an account before any handler reads its
 * id.
 */
package com.taldero.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldero.R;
import com.taldero.activities.LoginActivity;
import com.taldero.pojo.Account;
import com.taldero.pojo.TextType;
import com.taldero.pojo.User;
import com.taldero.view.CustomProgressDialog;

import java.util.List;

import unnamed.AccountPrefs;
import unnamed.AppConfig;
import unnamed.DebouncedClickListener;
import unnamed.DensityUtil;
import unnamed.ImageCache;
import unnamed.IntentLauncher;
import unnamed.PictureService;
import unnamed.RegionLoader;
import unnamed.UserService;

public class BasicUserInfoFragment extends Fragment {
	/**
	 * Root view inflated in onCreateView; every view lookup in the listeners, onActivityResult and
	 * the tasks goes through it, so it is set before initData runs.
	 */
	private View fragment;
	/**
	 * Reloaded from AccountPrefs on each initData call; the click handlers and onActivityResult
	 * read its account id, so they rely on initData having found an account.
	 */
	private Account account;
	/**
	 * Set to figure or identity when an image comes back, and handed to UploadFigureTask when the
	 * crop result arrives, linking the two results.
	 */
	private String fieldName;
	/**
	 * File path of the last picked image; the avatar upload takes its extension as the suffix, and
	 * the identity upload sends the file at this path.
	 */
	private String localImagePath;
	private SwipeRefreshLayout refreshView;
	/**
	 * Progress dialog for the identity upload; it is created and shown before UploadIdentityTask
	 * starts, because that task's callback dismisses it.
	 */
	private CustomProgressDialog dialog;

	/**
	 * Builder and dialog of the city and region picker; alertDialog is a field so that
	 * SaveCityTask can close it after a successful save.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
    /**
     * Last saved city and region, set by LoadUserTask and SaveCityTask; they are the starting
     * values each time the picker opens.
     */
    private String city;
    private String region;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the returned view is added to the container by the
		// fragment framework, not by the inflater.
		fragment = inflater.inflate(R.layout.fragment_basic_user_info, container, false);

		//修改头像
		fragment.findViewById(R.id.layout_basic_user_figure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 sends the chosen image to the crop step in onActivityResult.
				IntentLauncher.startPickImage(getActivity(), 1);
			}
		});

		//修改姓名
		fragment.findViewById(R.id.layout_basic_user_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text editor is described by a TextType: the current value, its type, a
				// title, a hint, whether empty input is allowed and a 15 character cap; the new
				// name comes back on request code 11.
				TextType textType = new TextType();
				textType.setFieldName("name");
				textType.setFieldValue(((TextView)fragment.findViewById(R.id.basic_user_name)).getText().toString());
				textType.setFieldType("string");
				textType.setMultiLine(false);
				textType.setTitle("姓名");
				textType.setMark("姓名能帮助专拍更方便的搜索您的信息(15个字以内).");
				textType.setNotNull(true);
				textType.setMaxLength(15);

				IntentLauncher.startChangeText(getActivity(), 11, textType);
			}
		});

		//修改性别
		fragment.findViewById(R.id.layout_basic_user_gender).setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onViewClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
				builder.setTitle("请选择您的性别");

				// The tapped label itself is the value that is saved and later shown, so the list
				// text and the stored gender are the same string.
				final String[] genders = new String[] { "先生", "女士" };
				builder.setItems(genders, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped item, 0 or 1, so genders[which] is
						// always in range.
						new SaveFieldTask(account.getAccountId(), "gender", genders[which]).execute();
					}
				});
				builder.show();
			}
		});

		//修改密码
		fragment.findViewById(R.id.layout_basic_user_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// On request code 22 a success only shows a toast; the page never displays the
				// real password.
				IntentLauncher.startChangePassword(getActivity(), 22);
            }
        });

		//修改手机号码
        fragment.findViewById(R.id.layout_basic_user_mobilePhone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentLauncher.startChangeMobile(getActivity(), 23);
			}
		});

		//修改城市
		fragment.findViewById(R.id.layout_basic_user_city).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
				LayoutInflater factory = getActivity().getLayoutInflater();
				View regionView = factory.inflate(R.layout.dialog_select_region, (ViewGroup) fragment.findViewById(R.id.dialog_address));
				builder = new AlertDialog.Builder(fragment.getContext());
				builder.setTitle("选择城市和地区");
				builder.setView(regionView);
				builder.setNegativeButton("取消", null);
				// Both buttons start with a null listener; the positive one gets its listener
				// after show(), so a tap validates the input without the dialog closing on its
				// own.
				builder.setPositiveButton("保存", null);

				//注意Builder.show()的返回值是一个AlertDialog
				alertDialog = builder.create();
				alertDialog.show(); //注意：必须要在button.setOnClickListener()之前调用show()，否则返回空指针

				//设置初始化值
				final TextView cityView = (TextView) alertDialog.findViewById(R.id.address_city);
				cityView.setText(city);
				final TextView regionView_in = (TextView) alertDialog.findViewById(R.id.address_region);
				regionView_in.setText(region);

				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DebouncedClickListener() {
					@Override
					public void onViewClick(View v) {
						String cityName = cityView.getText().toString().trim();
						String regionName = regionView_in.getText().toString().trim();

						// The checks run on trimmed text, so a value of only spaces counts as
						// missing; the dialog stays open until both parts are chosen and the save
						// succeeds.
						if(cityName.equals("")) {
							Toast.makeText(getActivity(), "请选择城市", Toast.LENGTH_SHORT).show();
						} else if (regionName.equals("")) {
							Toast.makeText(getActivity(), "请选择地区", Toast.LENGTH_SHORT).show();
						} else {
							new SaveCityTask(account.getAccountId(), cityName, regionName).execute();
						}
					}
				});

				alertDialog.findViewById(R.id.layout_address_city).setOnClickListener(new DebouncedClickListener() {
					@Override
					public void onViewClick(View v) {
						// The Handler is created on the main thread, so RegionLoader's reply is
						// handled there and can open dialogs; what 1 means success with a
						// List<String> in obj, and any other value is treated as failure.
						Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									List<String> cities = (List<String>) msg.obj;
									final String[] data = cities.toArray(new String[cities.size()]);

									AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
									builder.setTitle("请选择所在城市");
									builder.setItems(data, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// This compares against the city currently in the
											// dialog. Picking a different city clears the region,
											// because the region list depends on the city.
											if(!cityView.getText().toString().equals(data[which])){
												cityView.setText(data[which]);
												regionView_in.setText("");
											}
										}
									});
									builder.show();
								} else {
									Toast.makeText(getActivity(), "无法获取城市信息，请检查网络是否连接.", Toast.LENGTH_SHORT).show();
								}
							}
						};

						RegionLoader loader = new RegionLoader(handler);
						loader.loadCities();
					}
				});

				alertDialog.findViewById(R.id.layout_address_region).setOnClickListener(new DebouncedClickListener() {
					@Override
					public void onViewClick(View v) {
						// The city is read when the region row is tapped, so the region list
						// follows the city now shown in the dialog, even before it is saved.
						final String cityName = cityView.getText().toString();

						Handler handler = new Handler(){
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									List<String> regions = (List<String>) msg.obj;
									final String[] data = regions.toArray(new String[regions.size()]);

									AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
									builder.setTitle("请选择所在地区");
									builder.setItems(data, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											regionView_in.setText(data[which]);
										}
									});
									builder.show();
								} else {
									Toast.makeText(getActivity(), "无法获取城区信息，请检查网络是否连接.", Toast.LENGTH_SHORT).show();
								}
							}
						};

						RegionLoader loader = new RegionLoader(handler);
						loader.loadRegions(cityName);
					}
				});
            }
        });

		//修改支付宝账号
		fragment.findViewById(R.id.layout_basic_user_aliAccount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same editor as the name field, but with no length cap; empty input is not
				// allowed, and the result comes back on request code 14.
				TextType textType = new TextType();
				textType.setFieldName("alipayAccount");
				textType.setFieldValue(((TextView)fragment.findViewById(R.id.basic_user_aliAccount)).getText().toString());
				textType.setFieldType("string");
				textType.setMultiLine(false);
				textType.setTitle("支付宝帐号");
				textType.setMark("支付宝帐号可以更方面的进行退款.");
				textType.setNotNull(true);

				IntentLauncher.startChangeText(getActivity(), 14, textType);
			}
		});

		//修改邮箱
		fragment.findViewById(R.id.layout_basic_user_mail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextType textType = new TextType();
				textType.setFieldName("mail");
				textType.setFieldValue(((TextView)fragment.findViewById(R.id.basic_user_mail)).getText().toString());
				// Field type email, and setNotNull(false) lets the user clear the address; the
				// result comes back on request code 15.
				textType.setFieldType("email");
				textType.setMultiLine(false);
				textType.setTitle("邮箱");
				textType.setMark("邮箱可以更方便的接收专拍推送的消息.");
				textType.setNotNull(false);

				IntentLauncher.startChangeText(getActivity(), 15, textType);
			}
		});

		//上传身份证照片
		fragment.findViewById(R.id.basic_user_identity_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2 goes straight to the upload in onActivityResult, with no crop
				// step.
				IntentLauncher.startPickImage(getActivity(), 2);
			}
		});

		refreshView = (SwipeRefreshLayout) fragment.findViewById(R.id.layout_refresh_user_info);
		refreshView.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// Pull to refresh reruns initData, which rereads the account and reloads the whole
		// profile.
		refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});

		initData();

		return fragment;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; a cancelled pick, crop or edit leaves every field and view as
		// it was.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					// fieldName and localImagePath are kept in fields across the crop activity,
					// because the crop result in case 200 needs them.
					fieldName = "figure";
					Uri imageUri = data.getData();
					localImagePath = ImageCache.getRealPathFromUri(fragment.getContext(), imageUri);
					IntentLauncher.startCropImage(getActivity(), 200, imageUri, 1, 1, 300, 300);
					break;
				case 200:
					// The cropped image arrives as a Bitmap extra named data and is uploaded
					// together with the path saved in case 1.
					Bitmap bitmap = data.getParcelableExtra("data");
					new UploadFigureTask(account.getAccountId(), fieldName, bitmap, localImagePath).execute();
					if(data.getBooleanExtra("status", false)){
						TextView figureNameTextView = (TextView)fragment.findViewById(R.id.basic_user_name);
						figureNameTextView.setText(data.getStringExtra("value"));
					}
					break;
				case 2:
					fieldName = "identity";
					Uri identityUri = data.getData();

					// The dialog is shown before the task starts, since UploadIdentityTask
					// dismisses it when it finishes.
					dialog = new CustomProgressDialog(getActivity(), "上传中...");
					dialog.show();

					localImagePath = ImageCache.getRealPathFromUri(fragment.getContext(), identityUri);
					new UploadIdentityTask(account.getAccountId(), localImagePath).execute();
					break;
				case 11:
					// Each edit activity returns a status flag and the new value; on success the
					// view is updated from that value without reloading the profile.
					if(data.getBooleanExtra("status", false)){
						TextView nTextView = (TextView)fragment.findViewById(R.id.basic_user_name);
						nTextView.setText(data.getStringExtra("value"));
					}
					break;
				case 14:
					if(data.getBooleanExtra("status", false)){
						TextView alTextView = (TextView)fragment.findViewById(R.id.basic_user_aliAccount);
						alTextView.setText(data.getStringExtra("value"));
					}
					break;
				case 15:
					if(data.getBooleanExtra("status", false)){
						TextView mTextView = (TextView)fragment.findViewById(R.id.basic_user_mail);
						mTextView.setText(data.getStringExtra("value"));
					}
					break;
				case 23:
					if(data.getBooleanExtra("status", false)){
						TextView mobileTextView = (TextView)fragment.findViewById(R.id.basic_user_mobilePhone);
						// The mobile result carries its new number under the key mobilePhone, not
						// value.
						mobileTextView.setText(data.getStringExtra("mobilePhone"));
					}
					break;
				case 24:
					String regionName = data.getStringExtra("city");
					new SaveFieldTask(account.getAccountId(), "city", regionName).execute();
					break;
				case 22:
					if(data.getBooleanExtra("status", false)){
						Toast.makeText(fragment.getContext(), "密码更新成功.", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}


	/**
	 * 初始化原始数据
	 */
	private void initData(){
		// Reread on every call, so the latest stored account, or its absence, is picked up on each
		// refresh.
		account = AccountPrefs.loadAccount(fragment.getContext());

		// An account with an empty password counts as logged out and opens LoginActivity instead
		// of loading; getPassword() must not return null here, or equals would throw.
		if(account != null && !account.getPassword().equals("")) {
			// post runs this after the current layout pass on the UI thread, so the refresh
			// spinner can show on the first load as well.
			refreshView.post(new Runnable() {
				@Override
				public void run() {
					refreshView.setRefreshing(true);
					new LoadUserTask(account.getAccountId()).execute();
				}
			});
		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}


	/**
	 * 加载用户详细信息
	 */
	class LoadUserTask extends AsyncTask<String, Void, User> {

		private String accountId;

		public LoadUserTask(String accountId) {
			this.accountId = accountId;
		}

		/**
		 * Runs off the main thread; a null User stands for failure in showUser.
		 */
		@Override
		protected User doInBackground(String... params) {
			UserService userService = new UserService();
			return userService.getDetailInfo(accountId);
		}

		@Override
		protected void onPostExecute(User user) {
			showUser(user);
		}

		protected void showUser(User user){
			// On failure the spinner stops and every view keeps what it showed before.
			if(user == null){
				Toast.makeText(fragment.getContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
				refreshView.setRefreshing(false);
			} else {
				//获取头像
				ImageView uImageView = (ImageView)fragment.findViewById(R.id.basic_user_figure);
				// An empty figure URL shows the bundled logo; otherwise the image loads at 60 dp
				// square, converted to pixels for the current screen density.
				if(user.getFigure().equals("")){
					uImageView.setImageResource(R.drawable.ic_logo);
				} else{
					int pixel = DensityUtil.dpToPx(60.0F);
					ImageCache.getInstance().displayImage(user.getFigure(), uImageView, pixel, pixel);
				}

				//获取姓名
				TextView nTextView = (TextView)fragment.findViewById(R.id.basic_user_name);
				nTextView.setText(user.getName());

				//密码显示为掩码
				TextView pTextView = (TextView)fragment.findViewById(R.id.basic_user_password);
				// Always a fixed mask, whatever the stored password is.
				pTextView.setText("******");

				//获取手机号码
				TextView mobileTextView = (TextView)fragment.findViewById(R.id.basic_user_mobilePhone);
				mobileTextView.setText(user.getMobilePhone());

				//获取性别
				TextView gTextView = (TextView)fragment.findViewById(R.id.basic_user_gender);
				gTextView.setText(user.getGender());

				//获取城市和地区
				city = user.getCity();
				region = user.getRegion();
				TextView cTextView = (TextView)fragment.findViewById(R.id.basic_user_city);
                cTextView.setText(city + "-" + region);

				//获取支付宝账号
				TextView aTextView = (TextView)fragment.findViewById(R.id.basic_user_aliAccount);
				aTextView.setText(user.getAliAccount());

				//获取邮箱
				TextView meTextView = (TextView)fragment.findViewById(R.id.basic_user_mail);
				meTextView.setText(user.getMail());

				//获取身份信息
				ImageView iImageView = (ImageView)fragment.findViewById(R.id.basic_user_identity_image);
				// An empty status means no ID uploaded yet, and the upload button shows. Any other
				// status is shown as it is, and the button hides only for the approved status, so
				// a pending or rejected user can upload again.
				if(user.getIdentityStatus().equals("")){
					TextView idRemindTextView = (TextView)fragment.findViewById(R.id.basic_user_status);
					idRemindTextView.setText("未上传身份证");
					fragment.findViewById(R.id.basic_user_identity_upload).setVisibility(View.VISIBLE);
				} else {
					TextView idRemindTextView = (TextView)fragment.findViewById(R.id.basic_user_status);
					idRemindTextView.setText(user.getIdentityStatus());
					if(user.getIdentityStatus().equals("审核通过")){
						fragment.findViewById(R.id.basic_user_identity_upload).setVisibility(View.GONE);
					} else {
						fragment.findViewById(R.id.basic_user_identity_upload).setVisibility(View.VISIBLE);
					}
				}

				// The rejection reason and its divider show only for the rejected status; for any
				// other status the reason is cleared and both are hidden.
				if(user.getIdentityStatus().equals("审核未通过")) {
					TextView reasonTextView = (TextView) fragment.findViewById(R.id.basic_user_identityReason);
					reasonTextView.setText(user.getIdentityReason());
					fragment.findViewById(R.id.layout_basic_user_identityReason).setVisibility(View.VISIBLE);
					fragment.findViewById(R.id.line_identity_reason).setVisibility(View.VISIBLE);
				} else {
					TextView reasonTextView = (TextView) fragment.findViewById(R.id.basic_user_identityReason);
					reasonTextView.setText("");
					fragment.findViewById(R.id.layout_basic_user_identityReason).setVisibility(View.GONE);
					fragment.findViewById(R.id.line_identity_reason).setVisibility(View.GONE);
				}

				// The ID image is shown only when a URL exists; with no URL, its visibility is
				// left as it was.
				if (!user.getIdentityUrl().equals("")) {
					ImageCache.getInstance().displayImage(user.getIdentityUrl(), iImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					iImageView.setVisibility(View.VISIBLE);
				}

				// The spinner stops only after every view has been filled.
				refreshView.setRefreshing(false);
			}
		}
	}


	/**
	 * 修改头像
	 */
	class UploadFigureTask extends AsyncTask<String, Void, Boolean> {

		private String accountId;
		private String fieldName;
		private Bitmap bitmap;
		private String localImagePath;

		public UploadFigureTask(String accountId, String fieldName, Bitmap bitmap, String localImagePath) {
			this.accountId = accountId;
			this.fieldName = fieldName;
			this.bitmap = bitmap;
			this.localImagePath = localImagePath;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Starts as false, so any exception, such as a null path, ends as a failed upload that
			// is printed instead of thrown.
			Boolean result = false;
			try {
				UserService userService = new UserService();
				String picture = ImageCache.bitmapToBase64(bitmap);
				// The suffix is the text after the last dot: /x/pic.jpg gives jpg; a path with no
				// dot gives the whole path, since lastIndexOf returns -1 and substring(0) keeps
				// everything.
				String suffix = localImagePath.substring(localImagePath.lastIndexOf(".") + 1);
				// Only figure is uploaded; for any other field name the result stays false.
				switch (fieldName) {
					case "figure":
						result = userService.updateFigureUrl(accountId, picture, suffix);
						break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			onFigureUploaded(status);
		}

		protected void onFigureUploaded(Boolean status){
			// On success the cropped bitmap is shown at once, without reloading from the server;
			// on failure nothing on screen changes.
			if(status){
				if(fieldName.equals("figure")){
					ImageView uImageView = (ImageView)fragment.findViewById(R.id.basic_user_figure);
					uImageView.setImageBitmap(bitmap);
				}
			}
		}
	}


	/**
	 * 保存city和region
	 */
	class SaveCityTask extends AsyncTask<String, Void, Boolean>{
		private String accountId;
		private String city;
		private String region;

		public SaveCityTask(String accountId, String city, String region){
			this.accountId = accountId;
			this.city = city;
			this.region = region;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			UserService userService = new UserService();
			return userService.updateCityAndRegion(accountId, city, region);
		}

		@Override
		protected void onPostExecute(Boolean status) {
			onCityRegionSaved(status);
		}

		protected void onCityRegionSaved(Boolean status){
			if(status){
				// The picker closes only after a successful save; on failure it stays open with
				// the user's choices for another try.
				alertDialog.dismiss();
				// The outer fragment's fields take the saved values, so the next time the picker
				// opens it starts from them.
				BasicUserInfoFragment.this.city = city;
				BasicUserInfoFragment.this.region = region;
				((TextView) fragment.findViewById(R.id.basic_user_city)).setText(BasicUserInfoFragment.this.city + "-" + BasicUserInfoFragment.this.region);
			} else {
				Toast.makeText(fragment.getContext(), "保存失败，请重试.", Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * 通用保存
	 */
	class SaveFieldTask extends AsyncTask<String, Void, Boolean>{
		private String accountId;
		private String fieldName;
		private String fieldValue;

		public SaveFieldTask(String accountId, String fieldName, String fieldValue){
			this.accountId = accountId;
			this.fieldName = fieldName;
			this.fieldValue = fieldValue;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;

			try {
				UserService userService = new UserService();
				// Only gender is sent to the server; for any other field name result stays false
				// and the failure toast shows.
				switch (fieldName){
					case "gender":
						result = userService.updateGender(accountId, fieldValue);
						break;
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			onFieldSaved(status);
		}

		protected void onFieldSaved(Boolean status){
			if(status){
				// The shown gender is set from the value that was just saved.
				if(fieldName.equals("gender")) {
					((TextView) fragment.findViewById(R.id.basic_user_gender)).setText(fieldValue);
				}
				if(fieldName.equals("city")) {
					((TextView) fragment.findViewById(R.id.basic_user_city)).setText(fieldValue);
				}
			} else {
				Toast.makeText(fragment.getContext(), "保存失败，请重试.", Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * 上传身份证照片
	 */
	class UploadIdentityTask extends AsyncTask<String, Void, Boolean> {

		private String accountId;
		private String localImagePath;
        private String imageUrl;

		public UploadIdentityTask(String accountId, String localImagePath){
			this.accountId = accountId;
			this.localImagePath = localImagePath;
		}

		@Override
		protected Boolean doInBackground(String... params) {
            // Two steps: upload the file to get its URL, then record that URL on the account; a
            // null URL returns false before the second call.
            PictureService pictureService = new PictureService();
            imageUrl = pictureService.uploadPicture(localImagePath);
			if(imageUrl == null){
				return false;
			} else {
				UserService userService = new UserService();
				return userService.updateIdentity(accountId, imageUrl);
			}
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			onIdentityUploaded(isSuccess);
		}

		protected void onIdentityUploaded(Boolean isSuccess){
			// Dismissed first, so the progress dialog closes on success and failure alike.
			dialog.dismiss();

			if(isSuccess){
				TextView idStatusTextView = (TextView)fragment.findViewById(R.id.basic_user_status);
				// After a new upload the status reads as not yet reviewed, and any earlier
				// rejection reason is hidden until the next full load.
				idStatusTextView.setText("未审核");

				fragment.findViewById(R.id.layout_basic_user_identityReason).setVisibility(View.GONE);
				fragment.findViewById(R.id.line_identity_reason).setVisibility(View.GONE);

				ImageView iImageView = (ImageView)fragment.findViewById(R.id.basic_user_identity_image);
				// The returned URL is joined to AppConfig.imageBaseUrl before display, while
				// LoadUserTask passes getIdentityUrl() to the image cache as it is.
				ImageCache.getInstance().displayImage(AppConfig.imageBaseUrl + imageUrl, iImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				iImageView.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(fragment.getContext(), "上传失败，请重试.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
