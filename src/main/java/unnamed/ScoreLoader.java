/*
 * Wraps four comment and score service calls in AsyncTasks. Each task runs its call in the
 * background, then either delivers the result to a Handler or renders it into views. Every task is
 * started with the account id and user type as params[0] and params[1]. CommentsTask pages through
 * comment details within a rate range, ScoreMapTask fetches a rate map, ScoreListTask builds one
 * row per scored item inside a given LinearLayout, and ScoreTextTask writes a rate string into a
 * TextView. Views are built with the application context stored in a field.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.pojo.CommentDetails;
import com.taldero.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScoreLoader {
	private CommentService scoreService = new CommentService();
	private Context context = MyApplication.getContext();

	public void showScoreText(TextView textView, String accountId, String userType) {
		new ScoreTextTask(textView).execute(accountId, userType);
	}

	public void showScoreList(LinearLayout sum_list, String accountId, String userType) {
		new ScoreListTask(sum_list).execute(accountId, userType);
	}

	public void fetchScoreMap(Handler handler, String accountId, String userType) {
		new ScoreMapTask(handler).execute(accountId, userType);
	}
	/**
	 * The rate range and paging values are held by the task and passed to the service unchanged.
	 * indexNumber and pageSize are not checked here.
	 */
	public void fetchComments(Handler handler, final String accountId, final String userType, final float minRate, final float maxRate, final int indexNumber, final int pageSize) {
		new CommentsTask(handler, minRate,maxRate, indexNumber, pageSize).execute(accountId, userType);
	}

	class CommentsTask extends AsyncTask<String, Void, ArrayList<CommentDetails>>{
		private Handler resultHandler;
		private float minRate,maxRate;
		private int indexNumber, pageSize;


		public CommentsTask(Handler resultHandler, float minRate, float maxRate, int indexNumber, int pageSize) {
			this.resultHandler = resultHandler;
			this.minRate = minRate;
			this.maxRate = maxRate;
			this.indexNumber = indexNumber;
			this.pageSize = pageSize;
		}

		@Override
		protected ArrayList<CommentDetails> doInBackground(String... params) {
			return fetchComments(params);
		}

		@Override
		protected void onPostExecute(ArrayList<CommentDetails> result) {
			deliverComments(result);
		}

		protected ArrayList<CommentDetails> fetchComments(String... params){
			return scoreService.getCommentDetails(params[0], params[1], minRate, maxRate, indexNumber, pageSize);
		}
		/**
		 * Sends what 0 with an empty list when there are no comments, and what 1 with the list
		 * otherwise, so obj is never null. A single entry whose id, description, modify date,
		 * commenter and score are all empty strings is treated as the end of the data and also
		 * gives what 0. For example, one blank entry yields what 0 with an empty obj, while two
		 * entries yield what 1 whatever their content.
		 */
		protected void deliverComments(ArrayList<CommentDetails> res) {
			Message msg = new Message();
			if (res == null || res.size() == 0) {
				msg.what = 0;
				res = new ArrayList<>();
			} else if (res.size() == 1) {
				CommentDetails cd = res.get(0);

				if (cd.getId().equals("") && cd.getDescription().equals("")&&
						cd.getModifyDate().equals("")&& cd.getCommenter().equals("")&&
						cd.getScore().equals("")) { // no more comments

					msg.what = 0;
					res = new ArrayList<>();
				} else {
					msg.what = 1;
				}
			} else {
				msg.what = 1;
			}

			msg.obj = res;
			resultHandler.sendMessage(msg);

		}
	}

	class ScoreMapTask extends AsyncTask<String, Void, HashMap<String, Integer>>{
		private Handler resultHandler;

		public ScoreMapTask(Handler resultHandler){
			this.resultHandler = resultHandler;
		}

		@Override
		protected HashMap<String, Integer> doInBackground(String... params) {
			return fetchScoreMap(params);
		}

		@Override
		protected void onPostExecute(HashMap<String, Integer> stringIntegerHashMap) {
			deliverScoreMap(stringIntegerHashMap);
		}

		protected HashMap<String, Integer> fetchScoreMap(String... params){
			return scoreService.getCommentRates(params[0], params[1]);
		}
		protected void deliverScoreMap(HashMap<String, Integer> score) {
			Message msg = new Message();
			// Only a map with exactly four entries counts as success. A map of three or five
			// entries is reported as what 0, the same as null. On success the map goes into the
			// data Bundle under "map", not into obj.
			if (score == null || score.size() != 4) {
				msg.what = 0;

			} else {
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putSerializable("map", score);
				msg.setData(bundle);
			}
			resultHandler.sendMessage(msg);
		}
	}
	class ScoreListTask extends AsyncTask<String, Void, ArrayList<Map<String, Object>>>{
		private LinearLayout sum_list;
		public ScoreListTask(LinearLayout sum_list){
			this.sum_list = sum_list;
		}
		@Override
		protected ArrayList<Map<String, Object>> doInBackground(String... params) {
			return fetchScoreList(params);
		}
		@Override
		protected void onPostExecute(ArrayList<Map<String, Object>> maps) {
			renderScoreList(maps);
		}
		protected ArrayList<Map<String, Object>> fetchScoreList(String... params){
			return scoreService.getCommentIndexScores(params[0], params[1]);
		}
		/**
		 * Appends to sum_list without clearing it, so calling showScoreList twice on the same
		 * layout adds the rows twice. Each entry must have "name" and "avg_score" keys. Each row
		 * is 50dp high and shows the name at size 14 and the average score at size 12.
		 */
		protected void renderScoreList(ArrayList<Map<String, Object>> arrayList){
			if(arrayList != null && arrayList.size() != 0) {
				int len = arrayList.size();
				for (int i = 0; i < len; i++) {
					Map<String, Object> map = arrayList.get(i);
					LinearLayout line = new LinearLayout(context);
					line.setOrientation(LinearLayout.HORIZONTAL);
					line.setBackgroundColor(context.getResources().getColor(R.color.layout_normal_bg_color));
					LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(50.0F));
					sum_list.addView(line, lpl);
					TextView tv_rate = new TextView(context);
					tv_rate.setGravity(Gravity.CENTER_VERTICAL);
					tv_rate.setTextColor(context.getResources().getColor(R.color.content_fore_color));
					tv_rate.setTextSize(14);
					tv_rate.setPadding(20, 0, 20, 0);
					tv_rate.setText(map.get("name").toString());
					// This one params object is used for both text views in the row: each wraps
					// its width and fills the row height.
					LinearLayout.LayoutParams lp_tv = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					line.addView(tv_rate, lp_tv);
					TextView tv_score = new TextView(context);
					tv_score.setGravity(Gravity.CENTER_VERTICAL);
					tv_score.setTextColor(context.getResources().getColor(R.color.content_fore_color));
					tv_score.setTextSize(12);
					tv_score.setPadding(20, 0, 20, 0);
					tv_score.setText(map.get("avg_score").toString());
					line.addView(tv_score, lp_tv);
					// A 1-pixel divider goes only between rows, so n rows get n-1 dividers; for
					// example, three rows get two.
					if (i != len - 1) {
						View divideLine = new View(context);
						divideLine.setBackgroundColor(context.getResources().getColor(R.color.content_split_line_color));
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 1);
						sum_list.addView(divideLine, ll);
					}
				}
			}
		}
	}
	class ScoreTextTask extends AsyncTask<String, Void, String>{
		private TextView textView;

		public ScoreTextTask(TextView textView) {
			this.textView = textView;
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchScoreText(params);
		}

		@Override
		protected void onPostExecute(String s) {
			applyScoreText(s);
		}

		protected String fetchScoreText(String... params){
			return scoreService.getGoodRateByAccount(params[0], params[1]);
		}
		/**
		 * A null result clears the view to empty text instead of leaving the previous value.
		 */
		protected void applyScoreText(String result) {
			if (result == null) {
				textView.setText("");
			} else {
				textView.setText(result);
			}
		}

	}
}
