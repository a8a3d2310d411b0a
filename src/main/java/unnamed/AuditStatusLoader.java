/*
 * Fetches the approval status for one account and user type on a background AsyncTask, then shows
 * it in two TextViews on the UI thread. The reason view is shown only for one fixed rejection
 * status string. It is hidden otherwise, including when no status came back.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

public class AuditStatusLoader {
	private String accountId;
	private String userType;
	private UserService service = new UserService();

    public AuditStatusLoader(String accountId, String userType) {
        this.accountId = accountId;
        this.userType = userType;
    }
    /**
     * Each call starts a new task. The execute params are empty and unused, because the task reads
     * accountId and userType from the enclosing loader.
     */
    public void loadAuditStatus(TextView statusTextView, TextView reasonTextView) {
        new AuditStatusTask(statusTextView, reasonTextView).execute();
    }

    class AuditStatusTask extends AsyncTask<String, Void, ApprovalStatus> {
        private TextView statusTextView;
        private TextView reasonTextView;

        public AuditStatusTask(TextView statusTextView , TextView reasonTextView) {
            this.statusTextView = statusTextView;
            this.reasonTextView = reasonTextView;
        }

        @Override
        protected ApprovalStatus doInBackground(String... params) {
            return fetchStatus(params);
        }

        @Override
        protected void onPostExecute(ApprovalStatus approvalStatus) {
            showStatus(approvalStatus);
        }


        protected ApprovalStatus fetchStatus(String... params){
            return service.getProducerApprovalStatus(accountId, userType);
        }
        /**
         * On null the status view keeps whatever text it had before. The reason appears only when
         * the status text equals the literal below exactly.
         */
        protected void showStatus(ApprovalStatus status) {
            if(status == null){
                reasonTextView.setVisibility(View.GONE);
            } else {
                statusTextView.setText(status.getStatus());
                if(status.getStatus().equals("审核未通过")) {
                    reasonTextView.setVisibility(View.VISIBLE);
                    reasonTextView.setText(status.getReason());
                } else {
                    reasonTextView.setVisibility(View.GONE);
                }

            }
        }
    }
}
