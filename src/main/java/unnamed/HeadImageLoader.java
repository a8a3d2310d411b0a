/*
 * Puts avatar bitmaps into ImageViews for contacts, tribes, rooms and custom heads. It checks the
 * bitmap cache first, then tries HeadDownloadTask.tryLoadCached, and otherwise shows a default
 * image and starts an asynchronous HeadDownloadTask. Contact heads come through setHeadView, which
 * finds the contact and picks the normal or offline bitmap. While views are bound, lids that need
 * a profile fetch collect in noHeadSet and uids that need online status collect in onlineSet.
 * Callers bind the visible views first and then call loadAyncHead, which passes both sets on to
 * the schedulers.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectHeadImage;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.lib.presenter.contact.IIMContact;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class HeadImageLoader extends AspectHeadImage{
    private final static String TAG = HeadImageLoader.class.getSimpleName();
    /**
     * Passed with noHeadSet to HeadLoadScheduler on every loadAyncHead call; nothing else in this
     * class reads it.
     */
    private Set<String> isLoadingInfoSet = new HashSet<String>();//需要获取头像的contact的列表
    /**
     * Shared by all lookups and download tasks built here, so a bitmap fetched for one view is
     * found by cache.get for later views with the same URL.
     */
    private BitmapCache cache = BitmapCache.create(4);
    /**
     * Placeholder for contacts, and the final fallback whenever no contact or no avatar path is
     * available.
     */
    private Bitmap defaultHead;// 默认头像
    private Bitmap defaultTribeHead;// 部落默认头像
    private Bitmap defaultRoomHead;// 频道默认头像
    private Activity mContext;
    private int maxVisibleCount;
    private IWwAsyncBaseAdapter mAdapter;
    /**
     * Keys are the result of AppKeyUtils.getAppKey(appKey) followed by the uid. The linked set
     * drops duplicates and keeps them in insertion order.
     */
    private Set<String> onlineSet;
    /**
     * Holds contact lids whose profile should be requested: contacts with no avatar path that
     * report isNeedRequestServer, and contacts whose profile is over a day old.
     */
    private Set<String> noHeadSet;
    private boolean mNeedCompress;
    private BaseAdvice advice;

    /**
     * Given to TaskScheduler in loadAyncHead, so the adapter is asked to rebind its rows
     * asynchronously once that work runs. It does nothing if no adapter was supplied.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(mAdapter!=null){
                mAdapter.notifyDataSetChangedWithAsyncLoad();
            }
        }
    };

    public HeadImageLoader(Activity context, IWwAsyncBaseAdapter adapter) {
        // Read once here, then applied as setCompress on every download task this loader creates.
        mNeedCompress = IMSdkManager.getGlobalConfig().enableCompressContactHead();
        advice = AdviceObjectInitUtil.initAdvice(
                PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
        this.mContext = context;
        this.mAdapter = adapter;
        // The defaults are fetched once and reused, so each placeholder assignment reuses one
        // Bitmap instead of asking the cache again.
        defaultHead = cache.getDefaultHead(true);
        defaultTribeHead = cache.getDefaultTribeHead(true);
        defaultRoomHead = cache.getDefaultRoomHead();
        noHeadSet = new LinkedHashSet<String>();
        onlineSet = new LinkedHashSet<String>();
    }

    /**
     * 加载所有需要加载头像的contact
     */
    public void loadAyncHead() {
        // Runs even when noHeadSet is empty. maxVisibleCount stays 0 until setMaxVisible is
        // called.
        HeadLoadScheduler.schedule(noHeadSet,isLoadingInfoSet,mAdapter,mContext,maxVisibleCount);
        // The online refresh is scheduled only when at least one bound view asked for online
        // status.
        if (onlineSet.size() > 0 ) {
            TaskScheduler.getInstance().schedule(1,onlineSet,mRefreshRunnable);
        }
    }

    /**
     * The contact is first sought with ContactLookup.find by uid and appKey, then with the WXAPI
     * contact lookup by uid alone. If the uid is empty or both lookups return null, the view gets
     * defaultHead.
     */
    public void setHeadView(ImageView imageView, String uid,String appKey, boolean needOnlineStatus) {
        if (!TextUtils.isEmpty(uid)) {
            // The key is recorded before the lookup, so a uid is queued for the status refresh
            // even if no contact is found.
            if (needOnlineStatus) {
                String key = AppKeyUtils.getAppKey(appKey);
                onlineSet.add(key+uid);
            }
            IYWContact contact = ContactLookup.find(uid,appKey);
            if (contact!=null) {
                setOnlineHeadView(imageView, contact, needOnlineStatus);
                return ;
            }else {
                Logger.warn(TAG,"contact null");
                contact = WXAPI.getInstance().getWXIMContact(uid);
                if (contact != null) {
                    setOnlineHeadView(imageView, contact, needOnlineStatus);
                    return ;
                }
            }
        }
        imageView.setImageBitmap(defaultHead);
    }

    /**
     * Does the same as the lookup overload but uses the caller's contact. The WXAPI lookup by uid
     * runs only when that contact is null.
     */
    public void setHeadView(ImageView imageView, String uid,String appKey, boolean needOnlineStatus,IYWContact contact) {
        if (!TextUtils.isEmpty(uid)) {
            if (needOnlineStatus) {
                String key = AppKeyUtils.getAppKey(appKey);
                onlineSet.add(key+uid);
            }
            if (contact!=null) {
                setOnlineHeadView(imageView, contact, needOnlineStatus);
                return ;
            }else {
                Logger.warn(TAG,"contact null");
                contact = WXAPI.getInstance().getWXIMContact(uid);
                if (contact != null) {
                    setOnlineHeadView(imageView, contact, needOnlineStatus);
                    return ;
                }
            }
        }
        imageView.setImageBitmap(defaultHead);
    }

    /**
     * P2P and SHOP conversations go through the contact path with online status on. Tribe
     * conversations load the tribe icon. Any other conversation type leaves the view as it is.
     */
    public void setHeadView(ImageView imageView, ConversationItem conversationItem) {
        if (conversationItem.getConversationType() == YWConversationType.P2P
                | conversationItem.getConversationType() == YWConversationType.SHOP) {
            ContactConversationExtra contactExtra = (ContactConversationExtra) conversationItem
                    .getExtra();
            IYWContact contact = contactExtra.getContact();
            setHeadView(imageView,contact.getUserId(),contact.getAppKey(),true);
        } else if (conversationItem.getConversationType() == YWConversationType.Tribe) {
            TribeConversationExtra tribeExtra = (TribeConversationExtra) conversationItem
                    .getExtra();
            YWTribe tribe = tribeExtra.getTribe();
            // An empty tribe icon URL goes straight to the tribe default, with no download.
            if (!TextUtils.isEmpty(tribe.getTribeIcon())) {
                Bitmap bitmap = cache.get(tribe.getTribeIcon());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // The placeholder is set before tryLoadCached, so a synchronous hit can
                    // replace it in the same call.
                    imageView.setImageBitmap(defaultTribeHead);
                    boolean sync = HeadDownloadTask.tryLoadCached(tribe.getTribeIcon(), imageView);
                    if (!sync) {
                        // Both branches build the same task with a 10000 timeout and quality 100.
                        // The round-rect branch passes 1 plus a radius, the other passes 2. Unlike
                        // the contact path, no ImageView is handed to the task.
                        if(isNeedRoundRectHead()) {
                            new HeadDownloadTask(cache, null, 1)
                                    .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                                    .setRoundRectRadius(getRoundRectRadius())
                                    .execute(tribe.getTribeIcon());
                        }else{
                            new HeadDownloadTask(cache, null, 2)
                                    .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                                    .execute(tribe.getTribeIcon());
                        }
                    }
                }
            }else {
                imageView.setImageBitmap(defaultTribeHead);
            }
        }
    }

    /**
     * 用于加载以部落方式展现的频道
     */
    public void setHeadView(ImageView imageView,YWTribe tribe){
        if (!TextUtils.isEmpty(tribe.getTribeIcon())) {
            Bitmap bitmap = cache.get(tribe.getTribeIcon());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // The placeholder depends on the tribe type: CHATTING_TRIBE gets the tribe
                // default, and every other type gets the room default.
                if(tribe.getTribeType() == YWTribeType.CHATTING_TRIBE) {
                    imageView.setImageBitmap(defaultTribeHead);
                }else{
                    imageView.setImageBitmap(defaultRoomHead);
                }
                boolean sync = HeadDownloadTask.tryLoadCached(tribe.getTribeIcon(), imageView);
                if (!sync) {
                    if(isNeedRoundRectHead()) {
                        new HeadDownloadTask(cache, null, 1)
                                .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                                .setRoundRectRadius(getRoundRectRadius())
                                .execute(tribe.getTribeIcon());
                    }else {
                        new HeadDownloadTask(cache, null, 2)
                                .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                                .execute(tribe.getTribeIcon());
                    }
                }
            }
        }else {
            // With no icon URL, the same type rule chooses the default and nothing is downloaded.
            if(tribe.getTribeType() == YWTribeType.CHATTING_TRIBE) {
                imageView.setImageBitmap(defaultTribeHead);
            }else{
                imageView.setImageBitmap(defaultRoomHead);
            }
        }
    }

    public void setRoomDefaultHeadView(ImageView imageView){
        imageView.setImageBitmap(defaultRoomHead);
    }

    public void setTribeDefaultHeadView(ImageView imageView){
        imageView.setImageBitmap(defaultTribeHead);
    }

    /**
     * Treats the contact as online: the download task gets true for that flag. Nothing in the
     * shown code calls this method.
     */
    private void setNormalHeadView(ImageView imageView, IYWContact contact) {
        if (contact != null) {
            String headUrl = contact.getAvatarPath();
            // One specific default-avatar URL is replaced by a different default image URL before
            // the cache lookup, so both are cached under the replacement key.
            if(TextUtils.equals(headUrl,"http://img-a.cdn.example/default-head-100x100.jpg")){
                headUrl = "http://img-b.cdn.example/default-head.png";
            }
            if(!TextUtils.isEmpty(headUrl)) {
                Bitmap fullBitmap = cache.get(headUrl);
                if (fullBitmap != null) {
                    imageView.setImageBitmap(fullBitmap);
                } else {
                    imageView.setImageBitmap(defaultHead);
                    boolean sync = HeadDownloadTask.tryLoadCached(headUrl,imageView);
                    //默认是在线的
                    if (!sync) {
                        if (isNeedRoundRectHead()) {
                            new HeadDownloadTask(cache, imageView,null,true, 1)
                                    .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                                    .setRoundRectRadius(getRoundRectRadius())
                                    .execute(headUrl);
                        } else {
                            new HeadDownloadTask(cache, imageView,null,true, 2)
                                    .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                                    .execute(headUrl);
                        }
                    }
                }
                // Runs after a cache hit as well as a miss, so stale profiles are queued even when
                // the bitmap is already on screen.
                if (contact instanceof IIMContact) {
                    addForceUpdate((IIMContact) contact);
                }
            }else {
                handleHeadLoadWhenPathEmpty(imageView, contact);
            }
        } else {
            imageView.setImageBitmap(defaultHead);
        }
    }

    @Deprecated
    private void setOnlineHeadView(ImageView imageView, IYWContact contact) {
        if (contact != null) {
            String headUrl = contact.getAvatarPath();
            if(TextUtils.equals(headUrl,"http://img-a.cdn.example/default-head-100x100.jpg")){
                headUrl = "http://img-b.cdn.example/default-head.png";
            }
            if (!TextUtils.isEmpty(headUrl)) {
                Bitmap fullBitmap = cache.get(headUrl);
                boolean online = true;
                if (contact instanceof IIMContact) {
                    int onlineStatus = ((IIMContact) contact).getOnlineStatus();
                    // Any status other than 0 counts as offline. For example, a status of 1 makes
                    // the offline variant appear.
                    if (onlineStatus != 0) {
                        online = false;
                    }
                }
                handleOnlineHeadLoad(imageView, contact, headUrl, fullBitmap, online);
            } else {
                handleHeadLoadWhenPathEmpty(imageView, contact);
            }
        } else {
            imageView.setImageBitmap(defaultHead);
        }
    }

    /**
     * Lids are queued only for IIMContacts that report isNeedRequestServer. The view gets
     * defaultHead in either case.
     */
    private void handleHeadLoadWhenPathEmpty(ImageView imageView,IYWContact contact){
        if (contact instanceof IIMContact) {
            IIMContact imContact = (IIMContact)contact;
            if(imContact.isNeedRequestServer()) {
                noHeadSet.add(imContact.getLid());
            }
        }
        imageView.setImageBitmap(defaultHead);
    }

    /**
     * 带有在线离线状态的设置头像
     * @param needOnLine 是否显示在线状态
     */
    private void setOnlineHeadView(ImageView imageView, IYWContact contact,boolean needOnLine) {
        if (contact != null) {
            String headUrl = contact.getAvatarPath();
            if(TextUtils.equals(headUrl,"http://img-a.cdn.example/default-head-100x100.jpg")){
                headUrl = "http://img-b.cdn.example/default-head.png";
            }
            if (!TextUtils.isEmpty(headUrl)) {
                Bitmap fullBitmap = cache.get(headUrl);
                boolean online = true;
                if (contact instanceof IIMContact) {
                    int onlineStatus = ((IIMContact) contact).getOnlineStatus();
                    if (onlineStatus != 0) {
                        online = false;
                    }
                }else {
                    online = needOnLine;
                }
                handleOnlineHeadLoad(imageView, contact, headUrl, fullBitmap, online);
            } else {
                handleHeadLoadWhenPathEmpty(imageView, contact);
            }
        } else {
            imageView.setImageBitmap(defaultHead);
        }
    }

    /**
     * 在线离线的头像设置
     * @param contact 可以为null
     */
    private void handleOnlineHeadLoad(ImageView imageView,IYWContact contact,String headUrl,Bitmap fullBitmap,boolean onLine){
        // With a cached full bitmap, online contacts show it as is. Offline contacts use a derived
        // bitmap kept in the cache under the URL plus "_offline", for example "a.png" becomes
        // "a.png_offline".
        if (fullBitmap != null) {
            if (onLine) {
                imageView.setImageBitmap(fullBitmap);
            } else {
                // 先从缓存取
                Bitmap offLine = cache.get(headUrl+ "_offline");
                if (offLine != null) {
                    imageView.setImageBitmap(offLine);
                } else {
                    // 生成offLine bitmap
                    Bitmap bitmap = HeadDownloadTask.toOfflineBitmap(fullBitmap);
                    // 加入缓存
                    cache.put(headUrl + "_offline", bitmap);
                    imageView.setImageBitmap(bitmap);
                }
            }
        } else {
            // On a cache miss, the online flag goes into the download task together with the view,
            // so the task knows which form to produce.
            imageView.setImageBitmap(defaultHead);
            boolean sync = HeadDownloadTask.tryLoadCached(headUrl,imageView);
            if (!sync) {
                if (isNeedRoundRectHead()) {
                    new HeadDownloadTask(cache, imageView,null,onLine, 1)
                            .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                            .setRoundRectRadius(getRoundRectRadius())
                            .execute(headUrl);
                } else {
                    new HeadDownloadTask(cache, imageView,null,onLine, 2)
                            .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                            .execute(headUrl);
                }
            }
        }
        if (contact instanceof IIMContact) {
            addForceUpdate((IIMContact) contact);
        }
    }

    /**
     * 超过一天未更新时强制更新contact的头像信息
     */
    public void addForceUpdate(IIMContact contact) {
        // A negative difference, such as a stored time later than the current clock, also forces
        // an update.
        long differentTime = System.currentTimeMillis() - contact.getLastUpdateProfile();
        // 86400000 ms is 24 hours. If the profile was last updated 25 hours ago, the difference is
        // 90,000,000 ms, which is over the limit, so the lid is queued.
        if(differentTime > 86400000L || differentTime < 0) {
            noHeadSet.add(contact.getLid());
            // The timestamp is reset at once, so binding the same contact again within a day does
            // not queue it again.
            contact.setLastUpdateProfile(System.currentTimeMillis());
        }
    }

    public void recycle() {
    }

    /**
     * Read only by loadAyncHead, which passes it to HeadLoadScheduler along with the pending sets.
     */
    public void setMaxVisible(int maxVisibleCount) {
        this.maxVisibleCount = maxVisibleCount;
    }

    /**
     * 设置自定义头像
     */
    public void setCustomHeadView(ImageView imageView,int resid,String headUrl){
        if (!TextUtils.isEmpty(headUrl)) {
            Bitmap fullBitmap = cache.get(headUrl);
            if(fullBitmap != null){
                imageView.setImageBitmap(fullBitmap);
            } else {
                imageView.setImageResource(resid);
                boolean sync = HeadDownloadTask.tryLoadCached(headUrl,imageView);
                if (!sync) {
                    if(isNeedRoundRectHead()) {
                        new HeadDownloadTask(cache, null, 1)
                                .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                                .setRoundRectRadius(getRoundRectRadius())
                                .execute(headUrl);
                    }else{
                        new HeadDownloadTask(cache, null, 2)
                                .setCompress(mNeedCompress).setTimeout(10000).setQuality(100)
                                .execute(headUrl);
                    }
                }
            }
        } else {
            // A resid of 0 means no resource was supplied, so the tribe default drawable is looked
            // up by name instead.
            if(resid!=0) {
                imageView.setImageResource(resid);
            } else {
                imageView.setImageResource(ResourceUtils.getIdentifier(mContext, "drawable", "aliwx_tribe_head_default"));
            }
        }
    }

}
