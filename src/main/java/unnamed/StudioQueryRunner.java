package unnamed;

import android.os.AsyncTask;

public class StudioQueryRunner {
    private String key;
    private NoticeService remote = new NoticeService();

    public StudioQueryRunner(String key){
        this.key = key;
    }

    public void queryAsync(String shopId){
        new SingleQueryTask().execute(shopId);
    }

    public void queryPairAsync(String shopId, String uid){
        new PairQueryTask().execute(shopId, uid);
    }

    // 查询一个
    class SingleQueryTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... id) {
            return query(id);
        }

        protected String query(String... id){
            return remote.makeAppointment(id[0], key);
        }
    }

    class PairQueryTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... id) {
            return query(id);
        }

        protected String query(String... id){
            return remote.confirmOrder(id[0], key, id[1]);
        }
    }
}
