/*
 * Loads the categories valid for one account on a background task and reports the result to a
 * caller's Handler as a Message. On success, what is 1 and the list sits under the
 * "categoryArrayList" key of the message's data Bundle. When the service returned null, what is 0
 * and no data is attached.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taldero.pojo.Category;

import java.util.ArrayList;

public class CategoryLoader {
	private String accountId;
	private CategoryService categoryService = new CategoryService();
	
	public CategoryLoader(String accountId){
		this.accountId = accountId;
	}
	public void loadCategories(Handler handler){
		new CategoryTask(handler).execute();
	}
	class CategoryTask extends AsyncTask<String, Void, ArrayList<Category>>{
		private Handler resultHandler;
		public CategoryTask(Handler resultHandler){
			this.resultHandler = resultHandler;
		}
		@Override
		protected ArrayList<Category> doInBackground(String... params) {
			return fetchCategories(params);
		}
		@Override
		protected void onPostExecute(ArrayList<Category> arrayList) {
			deliverCategories(arrayList);
		}
		/**
		 * Ignores params and uses the accountId captured by the loader.
		 */
		protected ArrayList<Category> fetchCategories(String... params){
			return categoryService.getValidCategories(accountId);
		}
		/**
		 * Runs on the UI thread from onPostExecute. An empty list still counts as success and is
		 * sent with what 1.
		 */
		protected void deliverCategories(ArrayList<Category> arrayList){
			Message msg = new Message();
			if (arrayList == null) {
				msg.what = 0;
			} else {
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putSerializable("categoryArrayList", arrayList);
				msg.setData(bundle);
			}
			resultHandler.sendMessage(msg);
		}
	}
}
