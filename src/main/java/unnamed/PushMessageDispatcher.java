/*
 * Takes raw push packets from the IM channel, unpacks each by command id into its protocol object,
 * turns it into message items, read-time items, plugin notices or bundles, and hands them to the
 * account's IChannelListener. For many message kinds the listener's boolean answer becomes an ack
 * sent back through InetIO, with 0 for accepted and 1 otherwise. Offline batches pass through
 * handleOfflineMessage and handleOfflineJson, which group items by contact and kind, make one
 * listener call per group and then send an ackGet request. Tribe notices pass through
 * handleTribeNotify and unpackTribeMessages, which share the lastTribeMessage field between calls.
 * The single instance comes from getInstance, and setContext must run before tribe image messages
 * arrive, because unpackTribeMessages reads wxContext for them.
 */
package unnamed;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.constant.WXType.WXPluginMsgType;
import com.alibaba.mobileim.channel.constant.WXType.WXTribeMsgType;
import com.alibaba.mobileim.channel.constant.WXType.WXTribeOperation;
import com.alibaba.mobileim.channel.itf.PackException;
import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendList;
import com.alibaba.mobileim.channel.itf.mimsc.ImDeviceMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfCommon;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfEsSysMsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfForcedisconnect;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfImmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfMessageRead;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfOperationtip;
import com.alibaba.mobileim.channel.itf.mimsc.ImNtfTribe;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSendimmessage;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqTribe;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpChgSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspEhelpGetSrvMode;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetLogonInfo;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspOfflinemsg;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspReadTimes;
import com.alibaba.mobileim.channel.itf.mimsc.Inputstatus;
import com.alibaba.mobileim.channel.itf.mimsc.LogonSessionInfo;
import com.alibaba.mobileim.channel.itf.mimsc.MessageBody;
import com.alibaba.mobileim.channel.itf.mimsc.MsgAck;
import com.alibaba.mobileim.channel.itf.mimsc.MsgItem;
import com.alibaba.mobileim.channel.itf.mimsc.MsgStatus;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyContactOperate;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyGroupOperate;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyMessage;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;
import com.alibaba.mobileim.channel.itf.mimsc.NotifyPluginAck;
import com.alibaba.mobileim.channel.itf.mimsc.ReadTimes;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsNtfCreateroom;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsNtfMessage;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsNtfUsersts;
import com.alibaba.mobileim.channel.itf.mpcsc.RoomInfo;
import com.alibaba.mobileim.channel.itf.mpcsc.RoomUserInfo;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.channel.message.card.CardMessageItem;
import com.alibaba.mobileim.channel.message.card.ICardPackerMessage;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.profilecard.ProfileMessageItem;
import com.alibaba.mobileim.channel.message.pub.PublicPlatMsg;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.service.IChannelListener;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.WXContextDefault;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.util.Base64Util;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageDispatcher {
	/**
	 * Created eagerly, so every caller of getInstance shares this object and both mutable fields
	 * below.
	 */
	private static final PushMessageDispatcher INSTANCE = new PushMessageDispatcher();
	private static final String TAG = PushMessageDispatcher.class.getSimpleName();
	/**
	 * Last item of the most recent tribe message batch. handleTribeNotify sets it after each
	 * successful unpack, and it is handed to unpackTribeMessages on the next tribe batch and on
	 * tribe read-time rebuilds.
	 */
	private MessageItem lastTribeMessage;
	/**
	 * Null until setContext runs. Only unpackTribeMessages reads it, to get the current user id
	 * for tribe image packets, so a tribe image arriving before setContext would fail there.
	 */
	private WXContextDefault wxContext;

	public static PushMessageDispatcher getInstance(){
		return INSTANCE;
	}
	
	public void setContext(WXContextDefault wxContext) {
		this.wxContext = wxContext;
	}

	/**
	 * Unpacks a forced-disconnect notice and passes its type, ip and remark to logonKickedOff. A
	 * non-zero unpack result ends the call before the listener is touched. Exceptions thrown by
	 * the listener are logged and swallowed, so the caller never sees them.
	 */
	public void onForceDisconnect(WXContextDefault ctx, byte[] data) {
		WxLog.d(TAG, "force disconnect");
		ImNtfForcedisconnect msg = new ImNtfForcedisconnect();
		if(msg.unpackData(data) !=0){
			WxLog.w(TAG, "unpack offline fail", new RuntimeException());
			return;
		}
		try {
			if(ctx.mChannelListener != null){
				ctx.mChannelListener.logonKickedOff(msg.getType(), msg.getIp(), msg.getRemark());
			}
		} catch (Exception e) {
			WxLog.w(TAG, " is not notifyed forceDisconnect.", e);
		}
	}

	/**
	 * Single entry point for pushed packets: cmdId picks the branch and doActionTrx is passed as
	 * the bizId of every ack sent. The uuid handed to listener callbacks joins cmdId and sequence
	 * as decimal text with no separator; for example cmdId 16908545 with sequence 7 gives
	 * "169085457".
	 */
	public void doAction(WXContextDefault ctx, int doActionTrx, int cmdId, byte[] data, long sequence, boolean sound) {
		String uuid = "" + cmdId + sequence;
		WxLog.d(TAG, "InetPush:doAction, cmdid" + cmdId + " bizId:" + doActionTrx + "dingdong:" + sound + " uuid" + uuid);
		IChannelListener listener = ctx.mChannelListener;
		// Without a listener the packet is dropped before stats are recorded or anything is
		// parsed, so no ack goes out and the server gets no reply for it.
		if(ctx.mChannelListener == null){
			WxLog.w(TAG, "doAction, but ChannelListenre is null, account:" + ctx.getAccount());
			return;
		}
		
		if(data != null){
			// Byte counts are recorded per command id only when a payload exists; packets without
			// data are not counted.
			ChannelStats.recordPacket(cmdId, data.length);
		}
		
		// DeadObjectException is a subclass of RemoteException, so it must be caught first to get
		// its own handler; both are only logged. Other runtime exceptions from parsing escape to
		// the caller, except where inner blocks catch them.
		try {
			switch (cmdId){
			case 67108865:
				WxLog.i(TAG, "ImReqGetLogonInfo coming!");
				if (data != null) {
					ImRspGetLogonInfo imRspGetLogonInfo = new ImRspGetLogonInfo();
					int ret = imRspGetLogonInfo.unpackData(data);
					if (ret == 0) {
						List<LogonSessionInfo> infoList = imRspGetLogonInfo.getSessionList();
						// A null or empty session list is logged, but only a null list skips the
						// loop; each listed session is reported through notifyLogonSessionInfo.
						if ((null == infoList) || (infoList.size() <= 0)) {
							WxLog.w(TAG, "ImReqGetLogonInfo infoList error infoList="+infoList);
						}
						if (infoList != null) {
							for (LogonSessionInfo info : infoList) {
								notifyLogonSessionInfo(listener, info);
							}
						}
					} else {
						WxLog.e(TAG, "unpackData ImRspGetLogonInfo error");
					}
				}
				break;
	
			case 16908545:
				WxLog.i(TAG, "ImNtfTribe coming!");
				ImNtfTribe imNtfTribe = new ImNtfTribe();
				int trSize = imNtfTribe.unpackData(data);
				if (0 == trSize) {
					// The boolean result of handleTribeNotify is ignored here; acks for tribe
					// notices are sent from inside that method.
					handleTribeNotify(ctx, imNtfTribe.getOperation(),imNtfTribe.getData(), ctx.mAppId, doActionTrx, uuid, sound);
				} else {
					WxLog.w(TAG, "ImNtfTribe unpack fail", new RuntimeException());
				}
				break;
	
			case 16777745:
				WxLog.i(TAG, "ImReqReadTimes coming!");
				// Null data or a null read-times list returns from doAction at once, so none of
				// the four read-time callbacks fire.
				if(data == null){
					return;
				}
				ImRspReadTimes imRspReadTimes = new ImRspReadTimes();
				int readTimesSize = imRspReadTimes.unpackData(data);
				if (readTimesSize == 0) {
					List<ReadTimes> messageReadTimesList = imRspReadTimes.getReadTimesList();
					if(messageReadTimesList == null){
						return;
					}
					List<ReadTimeItem> tribeItems = new ArrayList<ReadTimeItem>();
					List<ReadTimeItem> userItems = new ArrayList<ReadTimeItem>();
					List<ReadTimeItem> pubItems = new ArrayList<ReadTimeItem>();
	
					// Entries are split three ways by contact: a "chntribe" prefix goes to tribe
					// items, public accounts to pub items and everything else to user items. For
					// example "chntribe123" lands in tribeItems. Null entries are skipped.
					for (ReadTimes messageReadTimes : messageReadTimesList) {
						if(messageReadTimes == null){
							continue;
						}
	
						String contact = messageReadTimes.getContact();
						if (contact.startsWith("chntribe")) {
							ReadTimeItem item = buildReadTimeItem(ctx, messageReadTimes, ctx.mAppId);
							if(item != null){
								tribeItems.add(item);
								// The id of the rebuilt last tribe message is written back into
								// the same ReadTimes object, which is also in the list that
								// buildReadTimeItems reads below.
								if (item.a() != null) {
									messageReadTimes.setMsgId(item.a()
											.getMsgId());
								}
							}
						} else if (AccountUtils.isPublicAccount(contact)) {
							ReadTimeItem publicReadTimeItem = buildReadTimeItem(ctx, messageReadTimes, ctx.mAppId);
							if(publicReadTimeItem != null){
								pubItems.add(publicReadTimeItem);
							}
						} else {
							ReadTimeItem item = buildReadTimeItem(ctx, messageReadTimes, ctx.mAppId);
							if(item != null){
								userItems.add(item);
							}
						}
					}
	
					// Second pass over the full list, so each entry is built twice: once for the
					// per-kind callbacks and once for the combined onMessageReadTimeRsp. The raw
					// retcode goes to the combined callback, and the other three get it as a
					// boolean that is true only for retcode 0.
					List<ReadTimeItem> readTimeItems = buildReadTimeItems(ctx, imRspReadTimes.getReadTimesList(), ctx.mAppId);
					listener.onMessageReadTimeRsp(readTimeItems, imRspReadTimes.getRetcode());
					listener.onMessageReadTimes(userItems,imRspReadTimes.getRetcode() == 0);
					listener.onTribeMessageReadTimes(tribeItems,imRspReadTimes.getRetcode() == 0);
					listener.onPubMessageReadTimes(pubItems, imRspReadTimes.getRetcode() == 0);
				}
				break;
	
			case 16908818:
				WxLog.i(TAG, "ImNtfMessageRead coming!");
				ImNtfMessageRead imNtfMessageRead = new ImNtfMessageRead();
				int mrSize = imNtfMessageRead.unpackData(data);
				if (mrSize == 0) {
					// The listener gets the full read-time item first, and then a per-kind
					// timestamp callback chosen by the contact prefix below.
					ReadTimeItem readTimeItem = buildReadTimeItem(ctx,imNtfMessageRead.getReadTimes(), ctx.mAppId);
					if(readTimeItem != null){
						listener.onMessageReadTimeNotify(readTimeItem);
					}
	
					ReadTimes times = imNtfMessageRead.getReadTimes();
					if (times != null) {
						String contactString = times.getContact();
						int timeStamp = times.getTimestamp();
						if (!TextUtils.isEmpty(contactString)) {
							if (contactString.startsWith("chntribe")) {
								// The tribe id is the text after the prefix: "chntribe12345"
								// becomes 12345 and calls onTribeMessageReadTime. A suffix with
								// non-digit characters produces no tribe callback at all.
								String wwid = contactString.replaceFirst("chntribe", "");
								if (TextUtils.isDigitsOnly(wwid)) {
									listener.onTribeMessageReadTime(Long.valueOf(wwid), timeStamp);
								}
							} else if (AccountUtils.isPublicAccount(contactString)) {
								listener.onPubMessageReadTime(contactString, timeStamp);
							} else {
								// Peer contacts are converted only when needsConvert says so, the
								// same normalization buildReadTimeItem uses, so both callbacks see
								// the same id form.
								contactString = AccountUtils.needsConvert(contactString) ?
										AccountUtils.convertId(contactString) : contactString;
								listener.onMessageReadTime(contactString, timeStamp);
							}
						} else {
							// An empty contact still reaches onMessageReadTime, unchanged.
							listener.onMessageReadTime(contactString, timeStamp);
						}
	
					}
				}
				break;
	
			case android.R.id.custom:
				WxLog.i(TAG, "ImNtfOperationtip msg coming!");
				ImNtfOperationtip imNtfOperationtip = new ImNtfOperationtip();
				// A failed outer unpack returns from doAction. The inner message type then picks
				// the payload kind, and the return values of the inner unpacks for types 1 to 3
				// are not checked.
				int ntSize = imNtfOperationtip.unpackData(data);
				if (0 != ntSize) {
					WxLog.w(TAG, "ImNtfOperationtip unpack fail", new RuntimeException());
					return;
				}
				byte opMsgType = imNtfOperationtip.getMsgType();
				byte[] ntData = imNtfOperationtip.getMessage();
				WxLog.i(TAG, "ImNtfOperationtip msg type" + opMsgType);
				switch (opMsgType) {
				case 1:
					NotifyContactOperate notifyContactOperate = new NotifyContactOperate();
					notifyContactOperate.unpackData(ntData);
					listener.onContactNotify(notifyContactOperate.getOptype(), notifyContactOperate.getPeerId(), notifyContactOperate.getPeerName(), notifyContactOperate.getMessage(), uuid, sound);
					break;
				case 2:
					NotifyPlugin plugin = new NotifyPlugin();
					plugin.unpackData(ntData);
					int eFlag = plugin.getExtraFlag();
					WxLog.d(TAG, "ImNtfOperationtip flag:" + eFlag + ",dingdong:" + sound + " eFlag=" + eFlag);
					// When the extra flag is 2 and the plugin id is 1, sound is turned off.
					// Because sound is the method parameter, the change lasts for the rest of this
					// call; the labeled block has no other effect.
					checkSound : {
						if (eFlag == 2 && plugin.getPluginid() == 1) {
							sound = false;
						}
						break checkSound;
					}
					listener.onPushPlugin(plugin, WXPluginMsgType.plugin_msg.getValue(), uuid, sound);
					break;
				case 3:
					FriendRecommendList friendRecommendList = new FriendRecommendList();
					friendRecommendList.unpackData(ntData);
					listener.onRecommendFriend(friendRecommendList.getItems(), uuid, sound);
					break;
				case 4:
					NotifyGroupOperate notifyGroupOperate = new NotifyGroupOperate();
					// Group operations are unpacked through an explicit PackBuffer. That path can
					// throw PackException, which is logged, and then the notice is dropped.
					PackBuffer pack = new PackBuffer();
					pack.resetInBuff(ntData);
					try {
						notifyGroupOperate.unpackData(pack);
						if(listener != null){
							listener.onNtfGroupOperate(notifyGroupOperate.getOptype(), notifyGroupOperate.getGroupInfo(), notifyGroupOperate.getTimestamp());
						}
					} catch (PackException e) {
						WxLog.e(TAG, "", e);
					}
					break;
				// Type 0 is ignored silently, while unknown types are logged with a stack trace
				// for diagnosis.
				case 0:
					break;
				default:
					WxLog.w(TAG, "ImNtfOperationtip type unknown" + opMsgType, new RuntimeException());
					break;
				}
				break;
			case android.R.id.summary:
				WxLog.i(TAG, "msg coming!");
				ImNtfImmessage imNtfImmessage = new ImNtfImmessage();
				// Instant messages go through a fixed order: unpack, reject an empty sender,
				// normalize the sender id (except for type 21), then dispatch on the message type.
				// The local target keeps the raw, unconverted id, and that raw id is what every
				// ack below is addressed to.
				int pckSize = imNtfImmessage.unpackData(data);
				if (0 == pckSize) {
					WxLog.i(TAG,"msg coming! msg type"+imNtfImmessage.getMsgType());
					String target = imNtfImmessage.getSendId();
					if (TextUtils.isEmpty(target)) {
						return;
					}
					// type 21 keeps the raw sender id, it carries the plugin id
					if(imNtfImmessage.getMsgType()!= 21){
						imNtfImmessage.setSendId(AccountUtils.convertId(target));
					}
					WxLog.i(TAG,"imNtfImmessage.getMsgType() = "+imNtfImmessage.getMsgType());
					switch (imNtfImmessage.getMsgType()){
					// Type 3 is dropped without a callback or an ack.
					case 3:
						break;
					case 0:
					case 16: {
						List<MessageItem> messages = buildMessageList(ctx,imNtfImmessage);
						// An empty or null list sends no ack. The public-account test uses the raw
						// target, while the listener gets the converted sender id. Only the first
						// message's id is acknowledged, even when security tips add further items.
						if(messages != null && messages.size() > 0){
							MessageItem firstMsg = messages.get(0);
							boolean isSuccess = false;
							if(AccountUtils.isPublicAccount(target)){
								if(listener != null){
									isSuccess = listener.onPushPublicMessage(imNtfImmessage.getSendId(), messages, uuid, sound);
								}
							}else {
								if(listener != null){
									isSuccess = listener.onPushMessage(imNtfImmessage.getSendId(),messages, doActionTrx, uuid, sound);
								}
							}
	
							// Ack result 0 means the listener accepted the messages and 1 means it
							// did not; the same mapping is used in every branch below.
							int ack = isSuccess ? 0 : 1;
							reqConfirmMessage(ctx,firstMsg.getMsgId(), target, doActionTrx, (byte) ack);
						}
					} 
					break;
					case 1: {
						byte[] body = imNtfImmessage.getMessage();
						Inputstatus inputstatus = new Inputstatus();
						inputstatus.unpackData(body);
						WxLog.d(TAG, "doaction inputStatus" + (int) inputstatus.getInputStatus());
						// Input status is passed straight to the listener, with no ack.
						listener.onInputStatus(inputstatus.getInputStatus(), imNtfImmessage.getSendId());
					}
					break;
					case 4:
						{
						byte[] datas = imNtfImmessage.getMessage();
						NotifyPlugin ntf = new NotifyPlugin();
						ntf.unpackData(datas);
						int eFlag = ntf.getExtraFlag();
						WxLog.d(TAG, "ImNtfImmessage flag:" + eFlag + ",dingdong:" + sound + " eFlag=" + eFlag);
						checkSound : {
							if (eFlag == 2 && ntf.getPluginid() == 1) {
								sound = false;
							}
							break checkSound;
	
						}
						// Type 4 is acked as plugin_msg, using the plugin id and item id read from
						// the payload and the current user's id as uid.
						boolean receive = listener.onPushPlugin(ntf,WXType.WXPluginMsgType.plugin_msg.getValue(), uuid, sound);
						int ack = receive ? 0 : 1;
						ackPluginMessage(ctx, WXPluginMsgType.plugin_msg, imNtfImmessage.getMsgId(),ntf.getPluginid(),ntf.getItemid(),target,ctx.getId(),doActionTrx,(byte) ack);
					} 
					break;	
					case 5:{
						byte[] datas = imNtfImmessage.getMessage();
						NotifyPlugin ntf = new NotifyPlugin();
						ntf.unpackData(datas);
						// Types 5 and 8 are handled identically: both are delivered and acked as
						// operation_msg.
						boolean receive = listener.onPushPlugin(ntf,WXType.WXPluginMsgType.operation_msg.getValue(), uuid, sound);
						int ack = receive ? 0 : 1;
						ackPluginMessage(ctx, WXPluginMsgType.operation_msg, imNtfImmessage.getMsgId(), ntf.getPluginid(), ntf.getItemid(),target,ctx.getId(), doActionTrx,(byte) ack);
					} 
					break;
					case 8:{
						byte[] datas = imNtfImmessage.getMessage();
						NotifyPlugin ntf = new NotifyPlugin();
						ntf.unpackData(datas);
						boolean receive = listener.onPushPlugin(ntf,WXType.WXPluginMsgType.operation_msg.getValue(), uuid, sound);
						int ack = receive ? 0 : 1;
						ackPluginMessage(ctx, WXPluginMsgType.operation_msg, imNtfImmessage.getMsgId(), ntf.getPluginid(), ntf.getItemid(),target,ctx.getId(), doActionTrx,(byte) ack);
					} 
					break;	
					case 21: {
						byte[] datas = imNtfImmessage.getMessage();
						// The body is text, not a packed struct. The business id comes from the
						// raw sender id, which the check above left unconverted. A bad id format
						// breaks out of the inner switch with no callback and no ack.
						NotifyPlugin ntf = PluginParser.parse(new String(datas));
						String id = AccountUtils.getPluginBizId(imNtfImmessage.getSendId());
						int bizId;
						try {
							bizId = Integer.parseInt(id);
						} catch (NumberFormatException nfe) {
							WxLog.e(TAG, "received a bad format submsg.");
							break;
						}
						int msgType = WXPluginMsgType.plugin_msg.getValue();
						// Business id 0 marks an operation message with plugin id 0; any other id
						// is mapped through toPluginId and delivered as plugin_msg. The ack below
						// uses plugin_msg in both cases.
						if (bizId == 0) {
							msgType = WXPluginMsgType.operation_msg.getValue();
							ntf.setPluginid(bizId);
						} else {
							ntf.setPluginid(PluginParser.toPluginId(bizId));
						}
						ntf.setNotifyTime(imNtfImmessage.getSendTime());
						int eFlag = ntf.getExtraFlag();
						WxLog.d(TAG, "ImNtfImmessage flag:" + eFlag + ",dingdong:" + sound + " eFlag=" + eFlag);
						// The same rule as the checkSound blocks (flag 2 with plugin id 1 mutes),
						// but kept in a local, so sound itself is left unchanged.
						boolean pluginSound = eFlag == 2 && ntf.getPluginid() == 1 ? false : sound;
						boolean receive = listener != null ? listener.onPushPlugin(ntf, msgType, uuid, pluginSound) : false;
						int ack = receive ? 0 : 1;
						ackPluginMessage(ctx, WXPluginMsgType.plugin_msg, imNtfImmessage.getMsgId(), ntf.getPluginid(), ntf.getItemid(), target, ctx.getId(), doActionTrx, (byte) ack);
					}
					break;
						
					// Template notices pass only when three checks hold: any msgSubType in the
					// JSON equals 65, parsePlugin returns a plugin, and its type is 3, 4 or 6. For
					// example msgSubType 65 with type 4 is delivered as plugin_msg with a mapped
					// plugin id. JSON parse errors are logged and do not clear hit.
					case 25:
					{
						byte[] body = imNtfImmessage.getMessage();
						String strTemplateMsg = new String(body);
						boolean hit = true;
						if (strTemplateMsg != null) {
							try {
								JSONObject jsonObject = new JSONObject(strTemplateMsg);
								if (jsonObject.has("msgSubType") && jsonObject.getInt("msgSubType") != 65) {
									hit = false;
									WxLog.e(TAG, "msgSubType!=65的消息已被丢掉");
								}
							} catch (JSONException e) {
								WxLog.e("WxException", e.getMessage(),e);
							}
						}

						NotifyPlugin notifyPlugin = TemplateMessagePacker.parsePlugin(strTemplateMsg, imNtfImmessage.getMsgId());
						if (notifyPlugin == null) {
							hit = false;
						}
						int biztype = 0;
						if (notifyPlugin != null) {
							biztype = notifyPlugin.getPluginType();
						}
						if (hit && !(biztype == 3 || biztype == 4 || biztype == 6)) {
							hit = false;
							WxLog.e(TAG, "biztype=" + biztype + "的消息已被丢掉");
						}
						if (hit) {
							String contact =  imNtfImmessage.getSendId();
							String id = AccountUtils.getTemplateBizId(contact);
							int bizId = 0;

							// For type 6 the plugin's send id is set to the converted sender
							// contact before the id is parsed.
							if (biztype == 6) {
								notifyPlugin.setSendId(contact);
							}

							try {
								bizId = Integer.parseInt(id);
							} catch (NumberFormatException nfe) {  
								WxLog.e(TAG, "received a bad format submsg.");       
								// A bad template business id returns from doAction, so no ack is
								// sent for this message.
								return;
							}

							// The plugin id first takes the raw business id; type 4 then replaces
							// it with the mapped id, while types 3 and 6 keep it and only change
							// the message type.
							notifyPlugin.setPluginid(bizId);
							int msgType = WXPluginMsgType.plugin_msg.getValue();
							if(biztype == 4){
								notifyPlugin.setPluginid(PluginParser.toPluginId(bizId));
							} else if (biztype == 3) {
								msgType = WXPluginMsgType.operation_msg.getValue();
								notifyPlugin.setPluginid(bizId);
							} else if (biztype == 6) {
								msgType = WXPluginMsgType.operation_special_msg.getValue();
								notifyPlugin.setPluginid(bizId);
							}
							notifyPlugin.setNotifyTime(imNtfImmessage.getSendTime());
							hit = listener.onPushPlugin(
									notifyPlugin, msgType, uuid, sound);
						}
						// hit stays true only if every filter passed and the listener accepted.
						// When no plugin was parsed, the ack carries plugin id -1 and item "0".
						int ack = hit ? 0 : 1;
						ackPluginMessage(ctx, WXPluginMsgType.plugin_msg, imNtfImmessage.getMsgId(), notifyPlugin == null ? -1L : notifyPlugin.getPluginid(), notifyPlugin == null ? "0" : notifyPlugin.getItemid(), target,
								ctx.getId(), doActionTrx, (byte) ack);
					}
					break;
					case 32: {
						// A device message yields an item only for service type 10001. Otherwise
						// nothing is delivered and no ack is sent. Accepted items are pushed with
						// sound always off.
						MessageItem deviceMessageItem = parseDeviceMessage(imNtfImmessage.getMessage(), imNtfImmessage.getMsgId(), 
								imNtfImmessage.getSendId() , imNtfImmessage.getNickName(),imNtfImmessage.getSendTime());
						
						if(null != deviceMessageItem){
							List<MessageItem> messageList = new ArrayList<MessageItem>();
							messageList.add(deviceMessageItem);
							
							boolean receive = listener.onPushMessage(imNtfImmessage.getSendId(),
									messageList, doActionTrx, uuid,
									false);
							int ack = receive ? 0 : 1;
							reqConfirmMessage(ctx, imNtfImmessage.getMsgId(), target, doActionTrx, (byte) ack);
						}
						
					} 
					break;
					
					// The body is JSON shaped like {"msgs":[{"uuid":…,"time":…}],"toid":…}. Each
					// entry becomes a MessageItem carrying only an id and a time. JSON errors are
					// printed and skip the callback, and no ack is sent.
					case 33: {
						String msgs = new String(imNtfImmessage.getMessage());
						WxLog.i(TAG, "imNtfImmessage msgReallyReaded ServerMsgReadedFlag content = " + msgs);
						JSONObject jObject;
						try {
							jObject = new JSONObject(msgs);
							JSONArray jsonArray = jObject.getJSONArray("msgs");
							List<IMsg> msgIdAndTimes = new ArrayList<IMsg>();
							for(int i=0;i<jsonArray.length();i++){
								MessageItem msgIdAndTime = new MessageItem();
								msgIdAndTime.setMsgId(jsonArray.getJSONObject(i).getLong("uuid"));
								msgIdAndTime.setTime(jsonArray.getJSONObject(i).getInt("time"));
								msgIdAndTimes.add(msgIdAndTime);
							}
							listener.onMsgReallyReaded(msgIdAndTimes, jObject.getString("toid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
					case 17: {
						String syncContact = imNtfImmessage.getSendId();
						if (syncContact != null) {
							// The last argument is false on this live path; handleOfflineJson
							// passes true for sync messages from an offline batch.
							MessageItem syncItem = new MessageItem(imNtfImmessage.getMsgId());
							syncItem.setTime(imNtfImmessage.getSendTime());
							listener.onPushSyncContactMsg(syncContact, syncItem, false);
						}
					}
					break;
					case 6: {
						NotifyMessage notifyMessage = new NotifyMessage();
						if (notifyMessage.unpackData(imNtfImmessage.getMessage()) == 0) {
							String message = notifyMessage.getMessage();
							// Only notify type 1 is handled: its JSON message_content must hold
							// order_id, seller_nick and order_status, and any missing field is
							// logged without a callback.
							if (notifyMessage.getType() == 1) {
								try {
									JSONObject jsonObj = new JSONObject(message);
									JSONObject notifyMess = jsonObj
											.getJSONObject("message_content");
									final long orderId = notifyMess
											.getLong("order_id");
									listener.onOrderStatusChange(orderId,
											AccountUtils.parseSellerNick(notifyMess.getString("seller_nick")),
											notifyMess.getInt("order_status"));
								} catch (JSONException e) {
									WxLog.e("WxException", e.getMessage(), e);
								}

							}
						}
					}
					break;
					case 24: {
						byte[] body = imNtfImmessage.getMessage();
	
						String tmpBody = new String(body);
						WxLog.d(TAG, tmpBody);
	
						NotifyPlugin ntf = SystemPluginParser.parse(tmpBody);
	
						// System plugins are delivered only when the sender's service name is
						// "wxdese". Their ack uses system_msg with plugin id -1 and item "0".
						if(ntf != null && AccountUtils.getServiceName(imNtfImmessage.getSendId()).equals("wxdese")){
							boolean receive = listener.onPushPlugin(ntf,WXPluginMsgType.system_msg.getValue(), uuid,sound);
							int ack = receive ? 0 : 1;
	
							ackPluginMessage(ctx, WXPluginMsgType.system_msg, imNtfImmessage.getMsgId(), -1L, "0", target, ctx.getId(), doActionTrx, (byte) ack);
						}
					} 
					break;
					default:
						WxLog.w(TAG, "ImNtfImmessage type unknown" + imNtfImmessage.getMsgType(), new RuntimeException());
						break;
					}
				} else {
					WxLog.w(TAG, "unpack msg fail", new RuntimeException());
				}
				break;
	
			case android.R.id.textAssist:
				WxLog.i(TAG, "ImNtfCommon coming!");
				if(data == null){
					break;
				}
				try {
					ImNtfCommon imNtfCommon = new ImNtfCommon();
					int imNtfCommonSize = imNtfCommon.unpackData(data);
					// message_filter and message_security notices need a JSON body with msgid. A
					// filter notice that carries tips is reported as security level 1, and one
					// without tips as a plain filter; a security notice is always level 2.
					if ((imNtfCommonSize == 0)
							&& ((imNtfCommon.getOperation().equalsIgnoreCase(
									"message_filter")) || (imNtfCommon
									.getOperation().equalsIgnoreCase(
											"message_security")))) {
						JSONObject jsonObject = new JSONObject(
								imNtfCommon.getData());
						if ((jsonObject != null) && jsonObject.has("msgid")) {
							long id = jsonObject.optLong("msgid");
							List<String> securityTips = parseSecurityTips(jsonObject);
							if (imNtfCommon.getOperation().equalsIgnoreCase(
									"message_filter")) {
								if (securityTips.size() > 0) {
									listener.onMsgSecurity(id, ctx.getId(),
											securityTips, 1);
								} else {
									listener.onMsgFilter(id, ctx.getId());
								}
							} else {
								listener.onMsgSecurity(id, ctx.getId(),
										securityTips,
										2);
							}
						}
					}
					// This check runs whether or not the block above handled the packet, and
					// whether or not the unpack succeeded. Its else branch logs for every
					// operation other than need_auth_check, including the two handled above.
					if (imNtfCommon.getOperation().equalsIgnoreCase(
									"need_auth_check")) {
						JSONObject jsonObject = new JSONObject(
								imNtfCommon.getData());
						if (jsonObject != null
								&& jsonObject.has("sessionid")
								&& jsonObject.has("msgid")
								&& jsonObject.has("toid")) {
							String sessionId = jsonObject
									.optString("sessionid");
							long msgId = jsonObject
									.optLong("msgid");
							String wwId = AccountUtils.convertId(jsonObject
									.optString("toid"));
							// onNeedAuthCheck is called only when sessionid, msgid and toid are
							// all present and the converted toid is not null.
							if (wwId != null && sessionId != null)
								listener.onNeedAuthCheck(msgId, wwId, sessionId);
						}
					} else {
						WxLog.e(TAG, "unpackData ImNtfCommon error");
					}
				} catch (JSONException e) {
					WxLog.w(TAG,e);
				}
				catch(Exception e){
					WxLog.e(TAG, e.toString());
				}
				break;
			case android.R.id.autofill:
				ImNtfEsSysMsg ntf = new ImNtfEsSysMsg();
				if(ntf.unpackData(data) != 0){
					WxLog.e(TAG, "ImNtfEsSysMsg unpackData err");
				} else {
					Map<String,String> infoMap = ntf.getInfo();
					if(infoMap == null || infoMap.isEmpty())
						WxLog.e(TAG, "ImNtfEsSysMsg getInfo is err");
					else{
						// Each entry of the info map is copied into a Bundle as strings, because
						// the listener receives a Bundle. A null or empty map is logged and
						// produces no callback.
						Iterator it = infoMap.entrySet().iterator();
						Bundle info = new Bundle();
						while(it.hasNext()){
							Map.Entry entry = (Map.Entry)it.next();
							info.putString((String) entry.getKey(), (String) entry.getValue());
						}
						listener.onNtfEsSysMsg(ntf.getType(), info);	
					}
				}
				break;
			case 16777345:
			case 16777332:
				long timestamp = 0;
				long onService = 0;
				// Both service-mode commands fill the same timestamp and onService values. For the
				// get command an unpack or retcode failure breaks without a callback. For the
				// change command a retcode failure still reaches the callback, with timestamp left
				// at 0.
				if(cmdId == 16777345){					
					ImRspEhelpGetSrvMode im = new ImRspEhelpGetSrvMode();
					if(im.unpackData(data) != 0){
						WxLog.e(TAG, "ImRspEhelpGetSrvMode unpackData err");
						break;
					}
					if(im.getRetcode() != 0){
						WxLog.e(TAG, "ImRspEhelpGetSrvMode retcode err="+im.getRetcode());
						break;						
					} else {
						timestamp = im.getTimestamp();
						onService = im.getOnServer();
					}
				} else if(cmdId == 16777332){
					ImRspEhelpChgSrvMode im = new ImRspEhelpChgSrvMode();
					if(im.unpackData(data) != 0){
						WxLog.e(TAG, "ImRspEhelpChgSrvMode unpackData err");
						break;						
					}
					if(im.getRetcode() != 0){
						WxLog.e(TAG, "ImRspEhelpChgSrvMode retcode err="+im.getRetcode());
						onService = ((EhelpSettings.ServerModeDefaults) null).defaultValue;
					} else {
						timestamp = im.getTimestamp();
						onService = im.getOnServer();
					}
				}				
				
				// Both values are sent as decimal strings under type 0 of the same callback used
				// for system messages.
				Bundle info = new Bundle();
				info.putString("timestamp",""+timestamp);
				info.putString("onService", ""+onService);
				listener.onNtfEsSysMsg(0, info);				
				break;
			case 16777245:
				WxLog.i(TAG, "ImReqOfflinemsg coming");
				if(data != null){
					// When handleOfflineMessage reports nothing accepted, the same data is tried
					// as a NotifyPlugin only to decide the mute rule, and then empty maps are
					// pushed, so the listener still sees an (empty) offline delivery.
					// onFinishPushOfflineMsg runs whenever data is present, whatever the result.
					boolean result = handleOfflineMessage(ctx,data, ctx.mAppId, doActionTrx, uuid, sound);
					if(!result && listener != null){
						try {
							NotifyPlugin plugin = new NotifyPlugin();
							plugin.unpackData(data);
							int eFlag = plugin.getExtraFlag();
							WxLog.d(TAG, "ImReqOfflinemsg flag:" + eFlag + ",dingdong:" + sound);
							checkSound : {
								if (eFlag == 2 && plugin.getPluginid() == 1) {
									sound = false;
								}
								break checkSound;
		
							}
						} catch (Throwable t) {
							WxLog.i(TAG,
									"NotifyPlugin unpackData err=" + t.getMessage()
											+ " 确认so有这个协议？？");
						}
	
						listener.onPushMessages(new HashMap<String, List<MessageItem>>(), doActionTrx, uuid, sound);
						listener.onPushPublicMessages(new HashMap<String, List<MessageItem>>(),uuid, sound);
					}
					
					listener.onFinishPushOfflineMsg();
				}
				break;
				
			case 218234881:
				WxLog.i(TAG, "MpcsNtfCreateroom msg coming!");
				MpcsNtfCreateroom mpcsNtfCreateroom = new MpcsNtfCreateroom();
				int cret = mpcsNtfCreateroom.unpackData(data);
				if (0 == cret) {
					RoomInfo roomInfo = mpcsNtfCreateroom.getInfo();
					// Room creation forwards the member and message counters and the member list
					// read from the room info.
					listener.onCreateRoom(mpcsNtfCreateroom.getRoomId(),
							mpcsNtfCreateroom.getCreater(),
							roomInfo.getMemberTimes(), roomInfo.getMsgTimes(),
							roomInfo.getMemberList());
				} else {
					WxLog.w(TAG, "MpcsNtfCreateroom unpack fail",
							new RuntimeException());
				}
				break;
			case 218234885:
				WxLog.i(TAG, "MpcsNtfMessage coming!");
				MpcsNtfMessage ntfMessage = new MpcsNtfMessage();
				int msgRet = ntfMessage.unpackData(data);
				if (0 == msgRet) {
					// Only room messages of type 0 produce a notification; other types unpack
					// successfully and are ignored.
					if (ntfMessage.getMsgType() == 0) {
						listener.onRoomMessageNotify(ntfMessage.getRoomId(),
								uuid, sound);
					}

				} else {
					WxLog.w(TAG, "MpcsNtfMessage unpack fail",
							new RuntimeException());
				}
				break;
			case 218235137:
				WxLog.i(TAG, "MpcsNtfUsersts coming!");
				MpcsNtfUsersts ntfUserSts = new MpcsNtfUsersts();
				int UserStsRet = ntfUserSts.unpackData(data);
				if (0 == UserStsRet) {
					// Member changes are forwarded field by field, with this packet's uuid and
					// sound.
					listener.onRoomMemberChange(ntfUserSts.getRoomId(),
							ntfUserSts.getNickName(), ntfUserSts.getFromId(),
							ntfUserSts.getInviter(), ntfUserSts.getType(),
							ntfUserSts.getMemberTimes(), uuid, sound);
				} else {
					WxLog.w(TAG, "MpcsNtfUsersts unpack fail",
							new RuntimeException());
				}
				break;
			default:
				WxLog.w(TAG, "doAction cmd unknown" + cmdId);
				break;
			}
		} catch (DeadObjectException e) {
			WxLog.w(TAG, e);
		} catch (RemoteException e) {
			WxLog.w(TAG, e);
		}
	}

	/**
	 * Collects the non-empty ntf_msg strings from the "tips" array. For example
	 * {"tips":[{"ntf_msg":"a"},{"x":1},{"ntf_msg":""}]} gives ["a"]. Without "tips" the result is
	 * an empty list, never null, so callers can test size directly.
	 */
	private List<String> parseSecurityTips(JSONObject object) {
		List<String> tips = new ArrayList<String>();
		if (object.has("tips")) {
			JSONArray array = object.optJSONArray("tips");
			for (int i = 0; i < array.length(); i++) {
				JSONObject tip = array.optJSONObject(i);
				if (tip != null && tip.has("ntf_msg")) {
					String tipMessage = tip.optString("ntf_msg");
					if (!MessageUtil.isEmpty(tipMessage)) {
						tips.add(tipMessage);
					}
				}
			}
		}
		return tips;
	}

	/**
	 * Returns true when a tribe notice was passed to the listener and, where required, acked.
	 * false means the operation name was invalid, the notice was filtered, or the listener
	 * declined.
	 */
	private boolean handleTribeNotify(WXContextDefault ctx, String operation,
			final String data, int appId, int doActionTrx, String uuid,
			boolean sound) throws RemoteException {

		IChannelListener listener = ctx.mChannelListener;
		if (listener == null) {
			WxLog.w(TAG, "notifyTribeMsg, but channel listener is null.");
			return false;
		}

		WXTribeOperation operationEnum = null;
		try {
			// Enum.valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException for a null one; both count as not handled.
			operationEnum = Enum.valueOf(WXTribeOperation.class, operation);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}

		if (IMChannel.a_3) {
			WxLog.d(TAG, "notifyTribeMsg:" + data + " operation=" + operation);
			
			// The extra at-flag log is written only when verbose logging is on, and only when the
			// raw JSON text contains an atflag value of 0, 1 or 2.
			if((data.contains("\"atflag\":0")||data.contains("\"atflag\":1")||data.contains("\"atflag\":2"))) {
				WxLog.d("@tribe", "notifyTribeMsg:" + data + " operation=" + operation);
			}
		}
		
		// While IMChannel.f() returns 100, only PC online-status notices get through; every other
		// operation returns false.
		if (IMChannel.f() == 100
				&& !WXType.WXTribeOperation.PCOnlineStatusNotify.equals(operationEnum)) {
			WxLog.i(TAG, "notifyTribeMsg return false");
			return false;
		}

		if (WXTribeOperation.inviteTribe.equals(operationEnum)) {
			TribeInvitePacket packet = new TribeInvitePacket();
			packet.unpackData(data);
			// Inviter and manager ids are decoded before delivery. The ack is sent only when the
			// listener accepts the invite.
			if ((listener.onTribeInvite(packet.getTribeId(), packet.getTribeName(),
					Base64Util.fetchDecodeLongUserId(packet.getInviterId()),
					Base64Util.fetchDecodeLongUserId(packet.getManagerId()), packet.getMessage(),
					uuid, sound))) {
				ackTribeMessage(ctx, WXTribeOperation.inviteTribe,
						packet.getAckId(), appId, doActionTrx);
				return true;
			} else {
				WxLog.w(TAG, "listener is null");
				return false;
			}
		} else if (WXTribeOperation.tribeMsg.equals(operationEnum)) {
			// The packet is parsed here only for the tribe id and ack id; unpackTribeMessages
			// parses the same data again to split it into normal and system items.
			TribeMessagePacket packet = new TribeMessagePacket();
			packet.unpackData(data);
			long tbId = packet.getTribeId();
			String ackId = packet.getAckId();
			List<MessageItem> listItem = new ArrayList<MessageItem>();
			List<MessageItem> listSysItem = new ArrayList<MessageItem>();
			unpackTribeMessages(ctx, operationEnum, data, listItem, listSysItem, appId, lastTribeMessage);
			// lastTribeMessage moves to the last normal item only when the batch had one, so a
			// batch of system messages alone leaves it unchanged.
			if(listItem.size() > 0){
				lastTribeMessage = listItem.get(listItem.size() - 1);
			}
			boolean isSuccess1 = listener.onTribeMessage(tbId, listItem, uuid,
					sound);
			boolean isSuccess2 = listener.onTribeSysMessage(tbId, listSysItem,
					uuid, sound);
			// One ack covers the batch if either the normal or the system callback accepted it;
			// when both decline, the method falls through to return false.
			if (isSuccess1 || isSuccess2) {
				ackTribeMessage(ctx, WXTribeOperation.tribeMsg, ackId, appId, doActionTrx);
				return true;
			}
		} else if(WXType.WXTribeOperation.PCOnlineStatusNotify.equals(operationEnum)){
			// data is "0" for offline and "1" for online
			LogonSessionInfo info = new LogonSessionInfo();
			byte onLineStatus = WXType.WXOnlineState.online.getValue();
			
			// Only "0" and "1" are valid payloads, and any other text returns false. The notice is
			// turned into a session info with devtype 0 and appId 6 and sent through the same path
			// as logon session lists.
			if("0".equals(data)){
				onLineStatus = WXType.WXOnlineState.offline.getValue();
			}else if("1".equals(data)){
				onLineStatus = WXType.WXOnlineState.online.getValue();
			}else{
				return false;
			}
			info.setDevtype((byte) 0);
			info.setAppId((byte)6);
			info.setStatus(onLineStatus);
			
			notifyLogonSessionInfo(listener, info);
			
			return true;
		}else {
			// For every other operation an ack is sent first, when the data is JSON with an ackId.
			// Parse failures are ignored silently, and the raw notice is then always passed to
			// onOtherTribeMsg.
			try {
				JSONObject jobj = new JSONObject(data);
				if (jobj.has("ackId")) {
					ackTribeMessage(ctx, operationEnum, jobj.getString("ackId"),
							appId, doActionTrx);
				}
			} catch (Exception e) {
			}
			if (listener != null) {
				listener.onOtherTribeMsg(operation, data,appId, doActionTrx, uuid,sound);
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits a tribe message packet into normal items (listMsg) and system items (listSysMsg);
	 * either list may be null to discard that kind, as buildTribeReadMessage does for system
	 * items. A JSONException skips only the element that caused it.
	 */
	private void unpackTribeMessages(WXContextDefault ctx, WXTribeOperation operationEnum,
			final String data, List<MessageItem> listMsg,
			List<MessageItem> listSysMsg, int appId, MessageItem lastTribeMessage) {
		if (TextUtils.isEmpty(data) || operationEnum == null) {
			return;
		}
		if (!WXTribeOperation.tribeMsg.equals(operationEnum)) {
			WxLog.e(TAG, "unpackTribeMessages illegal operations");
			return;
		}

		TribeMessagePacket packet = new TribeMessagePacket();
		packet.unpackData(data);
		long tbId = packet.getTribeId();
		JSONArray array = packet.getMessageArray();
		WxLog.d(TAG, "unpackTribeMessages->array:" + array);
		if (array != null) {
			final int len = array.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject obj = array.getJSONObject(i);
					int msgType = obj.getInt("msgType");
					String extData = obj.optString("extData");
					if (msgType == WXType.WXTribeMsgType.image.getValue()) {
						// Image packets need the current user id from wxContext, so setContext
						// must have run before this point.
						TribeImagePacket packetImg = new TribeImagePacket(null,
								Base64Util.fetchEcodeLongUserId(this.wxContext.getId()), tbId);
						packetImg.unpackData(obj.toString());
						MessageItem item = packetImg.getMessage();
						item.a(packet.getConversationId());
						applyAtFlag(item, obj);
						applyExtData(item, extData);
						if (listMsg != null) {
							listMsg.add(item);
						}
					} else if (msgType == WXTribeMsgType.sysAdd2Tribe.getValue()
							|| msgType == WXTribeMsgType.sysCloseTribe
									.getValue()
							|| msgType == WXTribeMsgType.sysDelMember.getValue()
							|| msgType == WXTribeMsgType.sysQuitTribe.getValue()
							|| msgType == WXTribeMsgType.sysManagerChanged
									.getValue()
							|| msgType == WXTribeMsgType.sysDelManager.getValue()
							|| msgType == WXTribeMsgType.sysTribeInfoChanged
									.getValue()
							|| msgType == WXTribeMsgType.updateMemberNick
									.getValue()
							|| msgType == WXTribeMsgType.sysAskJoinTribe
									.getValue()
							|| msgType == WXTribeMsgType.sysRefuseJoin
									.getValue()
							|| msgType == WXTribeMsgType.sysRefuseJoinSpam
									.getValue()
							|| msgType == WXTribeMsgType.sysRefuseAsk.getValue()) {
						TribeSysPacket packetSys = new TribeSysPacket(msgType);
						packetSys.unpackData(obj.toString());
						MessageItem item = packetSys.getMessage();
						item.a(packet.getConversationId());
						if (listSysMsg != null) {
							listSysMsg.add(item);
						}
					}
					else if (msgType == WXTribeMsgType.shareTransparent
							.getValue()) {
						WxLog.d(TAG, "tribe shareTransparent");
						TribeShareMessagePacket packetShare = new TribeShareMessagePacket();
						packetShare.unpackData(obj.toString());

						List<MessageItem> items = packetShare.getMessages();
						for (MessageItem item : items) {
							item.a(packet.getConversationId());
	
							applyAtFlag(item, obj);
							applyExtData(item, extData);
						}
						if (listMsg != null) {
							listMsg.addAll(items);
						}
					} else if (msgType == WXTribeMsgType.audio.getValue()) {
						WxLog.d(TAG, "tribe audio msg");
						TribeAudioPacket packetAudio = new TribeAudioPacket();
						packetAudio.unpackData(obj.toString());
						List<MessageItem> items = packetAudio.getMessages();
						for (MessageItem item : items) {
							item.a(packet.getConversationId());
							applyAtFlag(item, obj);
							applyExtData(item, extData);
						}
						if (listMsg != null) {
							listMsg.addAll(items);
						}
					} else if (msgType == WXTribeMsgType.custom.getValue()) {
						WxLog.d(TAG, "tribe custom msg");
						TribeCustomPacket packetCustom = new TribeCustomPacket();
						packetCustom.unpackData(obj.toString());
						List<MessageItem> items = packetCustom.getMessages();
						for (MessageItem item : items) {
							item.a(packet.getConversationId());
							applyAtFlag(item, obj);
							applyExtData(item, extData);
						}
						if (listMsg != null) {
							listMsg.addAll(items);
						}
					} else if (msgType == WXTribeMsgType.normal.getValue()) {
						TribeNormalPacket packetNormal = new TribeNormalPacket();
						packetNormal.unpackData(obj.toString());
						List<MessageItem> items = packetNormal.getMessages();
						List<MessageItem> securityItems = new ArrayList<MessageItem>();
						for (MessageItem item : items) {
							item.a(packet.getConversationId());
							applyAtFlag(item, obj);
							applyExtData(item, extData);
							
							// Text messages written by someone else that carry security tips get
							// one extra item per tip, subtype -3, appended after all items of this
							// element. For example message 1000 with two tips adds items 1001 and
							// 1002.
							if (!item.getAuthorId().equals(ctx.getId())) {
								if (item.getSubType() == 0
										&& item.getSecurityTips() != null
										&& item.getSecurityTips().size() > 0) {
									List<String> tips = item.getSecurityTips();
									for (int k = 0; k < tips.size(); ++k) {
										long msgId = item.getMsgId() + k + 1;
										MessageItem securityItem = new MessageItem(
												msgId);
										securityItem.setTime(item.getTime());
										securityItem.a(item.getAuthorId());
										securityItem.c(item.getAuthorName());
										securityItem.setSubType(-3);
										securityItem.setContent(tips.get(k));
										securityItems.add(securityItem);
									}
								}
							}

						}
						if (securityItems != null && securityItems.size() > 0) {
							items.addAll(securityItems);
						}
						if (listMsg != null) {
							listMsg.addAll(items);
						}
					} else if (msgType == WXTribeMsgType.atMsgAck.getValue()) { 
						TribeNormalPacket packetNormal = new TribeNormalPacket();
						packetNormal.unpackData(obj.toString());
						List<MessageItem> items = packetNormal.getMessages();
						if (listMsg != null) {
							listMsg.addAll(items);
						}
					} else {
						WxLog.e(TAG, "unpackTribeMessages unknow msgType="
								+ msgType);
					}

				} catch (JSONException e) {
					WxLog.e("WxException", e.getMessage(),e);
				}
			}
		}
	}

	/**
	 * Parses client ext data: a "from" value is copied onto the item, and the result is whatever
	 * the original-image check returns. Empty or malformed JSON gives false.
	 */
	private boolean applyExtData(MessageItem item, String extData) {
		boolean bSuccess = false;
		if (TextUtils.isEmpty(extData)) {
			return bSuccess;
		}
		try {
			JSONObject object = new JSONObject(extData);
			if(object.has("from")){
				item.i(object.optString("from"));
			}
			bSuccess = OriginalImageRelatedBasicProcesser.isReworkedOriginalPicMessageByExtData(item, false, object);
			
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(),e);
		}
		return bSuccess;
	}

	/**
	 * Applies server ext data: an optional security value and the tip list. Once the JSON parses,
	 * a(...) gets the tip list even when it is empty.
	 */
	private void applySrvExtData(MessageItem item, String srvData) {
		if (TextUtils.isEmpty(srvData)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(srvData);
			if (object != null) {
				if (object.has("security")) {
					item.c(object.optInt("security"));
				}
				item.a(parseSecurityTips(object));
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(),e);
		}
	}

	/**
	 * Reports one session's appId, devtype and status to the listener. A null info is ignored, and
	 * any exception thrown by the listener is logged and swallowed.
	 */
	private void notifyLogonSessionInfo(final IChannelListener listener, LogonSessionInfo info){
		try {
			if (info != null) {
				if(listener != null){
					listener.onOtherPlatformLoginStateChange(info.getAppId(), info.getDevtype(),info.getStatus());
				}else{
					WxLog.e(TAG, "handleLogonSessionInfo service is null");
				}
			}
		} catch (Exception e) {
			WxLog.e("WxException", e.getMessage(),e);
		}
	}
	
	/**
	 * Turns the packed sub-items of one message into MessageItems that share time, contact and
	 * nick but get consecutive ids starting at msgId. For example, a text with two tips followed
	 * by an image, starting at 500, gives text 500, tips 501 and 502, and image 503.
	 */
	private List<MessageItem> buildMessages(WXContextDefault ctx, long msgId, long time, final String contact, final String nickName, List<MsgItem> items, boolean notify) {
		List<MessageItem> listMessage = new ArrayList<MessageItem>();
		if (items == null) {
			return listMessage;
		}

		// When any item has a non-zero subtype, blank-text items are dropped. For example [" ",
		// image] keeps only the image, while a lone " " item is kept.
		boolean trim = false;
		for (MsgItem item : items) {
			if(item != null && item.getSubType() != 0){
				trim = true;
				break;
			}
		}
		
		MessageItem message = null;
		for (MsgItem item : items) {
			if (item == null) {
				continue;
			}
			if (null == item.getData()) {
				continue;
			}
			// Bit 0 of the receiver flag must be set: flag 3 keeps the item and flag 2 skips it.
			if ((item.getReceiverFlag() & 1) != 1) {
				continue;
			}
			String strContent = new String(item.getData());
			if(trim && isBlank(strContent)){
				WxLog.d(TAG, "content trim");
				continue;
			}
			
			// The subtype picks the item class, and the casts in the switch below rely on it: 20
			// card, 13 public platform, 65 template, 52 profile, 55 share, anything else a plain
			// MessageItem.
			byte msgSubType = item.getSubType();
			if (msgSubType == 20) {
				message = new CardMessageItem(msgId);
			} else if (msgSubType == 13) {
				message = new PublicPlatMsg(msgId);
			} else if (msgSubType == 65) {
				message = new TemplateMsg(msgId);
			} else if (msgSubType == 52) {
				message = new ProfileMessageItem(msgId);
			} else if (msgSubType == 55) {
				message = new ShareMsg(msgId);
			} else {
				message = new MessageItem(msgId);
			}
			// ids following this message are taken by its security tips
			++msgId;

			message.setTime(time);
			message.a(contact);
			message.c(nickName);
			message.setSubType(item.getSubType());
			message.setPreviewUrl(item.getUrl());
			message.setPlayTime(item.getPlayTime());
			message.setFileSize(item.getFileSize());
			message.setContent(strContent);
			message.setBlob(item.getData());
			applyExtData(message, item.getCliExtData());
			// Server ext data, and with it security tips, is read only for text subtype 0.
			if (msgSubType == 0) {
				applySrvExtData(message, item.getSrvExtData());
			}

			switch (msgSubType) {
			case 1:
				message.setContent(strContent);
				OriginalImageRelatedBasicProcesser.reworkImageMessageItem(message, strContent, false);
				break;
			case 4:
				OriginalImageRelatedBasicProcesser.reworkImageMessageItem(message, strContent, false);
				break;
			case 6:
				String position = item.getUrl();
				if (!TextUtils.isEmpty(position) && position.startsWith("http")) {
					
				}
				break;
			case 7:
				// Subtype 7 content is JSON with md5 and origfile. The URL-decoded, normalized
				// path becomes the content. Malformed JSON skips the whole item, after msgId has
				// already moved on.
				String strMd5;
				String path;
				try {
					JSONObject jsonObject = new JSONObject(strContent);
					strMd5 = jsonObject.getString("md5");
					path = jsonObject.getString("origfile");
					path = URLDecoder.decode(path);
					path = MessageUtil.normalizePath(path);
				} catch (JSONException e) {
					WxLog.w(TAG, "ww image json", e);
					WxLog.e("WxException", e.getMessage(),e);
					continue;
				}
				if(strMd5 != null && path != null) {
					message.setContent(path);
					
					OriginalImageRelatedBasicProcesser.reworkImageMessageItem(message, path, false);
					message.b(strMd5);
				}
				break;
			case 8:
				MessageUtil.parseVideo(strContent, message);
				break;
			case 20:
				byte[] blob = item.getData();
				CardMessagePacker cardMsgPacker = new CardMessagePacker(
						(ICardPackerMessage) message);
				int res = cardMsgPacker.unpack(blob);
				// For the packer subtypes the raw blob is cleared only when unpacking succeeds, so
				// the bytes are kept only on failure.
				if (res == 0) {
					message.setBlob(null);
				}
				break;
			case 52:
				ProfileCardPacker packer = new ProfileCardPacker(
						(IProfileCardPackerMessage) message);
				int rev = packer.unpackData(strContent);
				if (rev == 0) {
					message.setBlob(null);
				}
				break;
			case 55:
				SharePacker profilePacker = new SharePacker(
						(ISharePackerMsg) message);
				int ret = profilePacker.unpackData(strContent);
				if (ret == 0) {
					message.setBlob(null);
				}
				break;
			case 65:
				TemplateMessagePacker templateMessagePacker = new TemplateMessagePacker(
						(ITemplatePackerMsg) message);
				ret = templateMessagePacker.unpackData(strContent);
				if (ret == 0) {
					message.setBlob(null);
				} else {
					// A template that fails to unpack is set to null here, and the check below
					// then skips it.
					message = null;
				}
			default:
				break;
			}

			// template messages that failed to unpack are dropped
			if (msgSubType == 65
					&& message == null) {
				continue;
			}

			listMessage.add(message);

			// text messages from others carry their security tips as extra messages
			try {
				// Tips are added only for text from a contact other than the current id, with ids
				// taken from the gap left by the increment above. A failure here is logged, and
				// the message itself stays in the list.
				if (!contact.equals(ctx.getId()) && msgSubType == 0
						&& message.getSecurityTips() != null
						&& message.getSecurityTips().size() > 0) {
					List<String> tips = message.getSecurityTips();
					for (int k = 0; k < tips.size(); ++k) {
						MessageItem securityMessage = new MessageItem(
								msgId++);
						securityMessage.setTime(time);
						securityMessage.a(contact);
						securityMessage.c(nickName);
						securityMessage
								.setSubType(-3);
						securityMessage.setContent(tips.get(k));
						listMessage.add(securityMessage);
					}
				}
			} catch (Exception e) {
				WxLog.e("WxException", e.getMessage(),e);
			}
		}

		return listMessage;
	}
	
	/**
	 * Returns null when the body is null. Type 16 messages use the decoded own id as the contact;
	 * all other types use the sender id.
	 */
	private List<MessageItem> buildMessageList(WXContextDefault ctx, ImNtfImmessage immessage) {
		byte[] body = immessage.getMessage();

		if (body == null) {
			return null;
		}
		MessageBody messageBody = new MessageBody();
		messageBody.unpackData(body);
		List<MessageItem> messages = null;

		if (immessage.getMsgType() == 16) {
			messages = buildMessages(ctx,immessage.getMsgId(),
					immessage.getSendTime(),
					Base64Util.fetchDecodeLongUserId(ctx.getId()),
					immessage.getNickName(), messageBody.getMessageList(), false);
		} else {
			messages = buildMessages(ctx, immessage.getMsgId(),
					immessage.getSendTime(), immessage.getSendId(),
					immessage.getNickName(), messageBody.getMessageList(), false);
		}

		return messages;

	}

	/**
	 * Parses one offline page: a non-zero retcode returns false, and a missing rsp_data returns
	 * true with no callbacks. Otherwise items are grouped by kind and contact, delivered in one
	 * call per group, and when anything was accepted and no other business id appeared, an ackGet
	 * request is sent for lastId.
	 */
	private boolean handleOfflineJson(WXContextDefault ctx, JSONObject jObjectMessage,
			long lastId, int app, int bizId, String uuid, boolean dingdong) {
		if (IMChannel.a_3) {
			WxLog.d(TAG, "unpackOfflineMsg" + jObjectMessage);
		}
		
		IChannelListener listener = ctx.mChannelListener;
		if(listener == null){
			WxLog.w(TAG, "unpackOfflineMSg, but channel listener is null.");
			return false;
		}
		
		try {
			// stays true only while every message allows the notification sound
			boolean success = true;
			int retCode = jObjectMessage.getInt("retcode");
			if (retCode != 0) {
				WxLog.w(TAG, "offline json ret=" + retCode);
				return false;
			}

			if(!jObjectMessage.has("rsp_data")){
				return true;
			}
			JSONArray msgArray = jObjectMessage.getJSONArray("rsp_data");
			if (msgArray != null) {
				// LinkedHashMap keeps contacts in the order they are first met, which is reverse
				// array order because of the loop below.
				Map<String, List<MessageItem>> contactMessages = new LinkedHashMap<String, List<MessageItem>>();
				Map<String, List<MessageItem>> publicMessages = new LinkedHashMap<String, List<MessageItem>>();
				Map<String ,List<MessageItem>> ackMessages = new LinkedHashMap<String, List<MessageItem>>();
				List<NotifyPlugin> listNotifyPlugin = new ArrayList<NotifyPlugin>();
				List<NotifyPlugin> listOperationMsg = new ArrayList<NotifyPlugin>();
				List<NotifyPlugin> listSysMsg = new ArrayList<NotifyPlugin>();
				Set<String> setRoomIds = new HashSet<String>();
				List listFriendRecommend = new ArrayList();
				Map<String, NotifyContactOperate> contactOperates = new HashMap<String, NotifyContactOperate>();
				boolean isSuccess = false;
				boolean hasOtherBiz = false;
				final String PROP_MSG_DATA = "data";
				final String PROP_MSG_ID = "msgId";
				final String PROP_MSG_TYPE = "msgType";
				final String NICK_NAME = "nickname";
				final String LOGIN_ID = "loginId";
				final String GMT_SEND = "gmtSend";

				messageLoop:
				for (int i = msgArray.length()-1; i >=0 ; i--) {
					JSONObject jObject = msgArray.optJSONObject(i);
					if(jObject == null){
						continue;
					}
					String strData = jObject.getString(PROP_MSG_DATA);
					String strNickName = null;
					if(jObject.has(NICK_NAME)){
						strNickName = jObject.getString(NICK_NAME);
					}
					if(strNickName != null) {
						// The nickname and loginId arrive base64-encoded; loginId is then passed
						// through fetchDecodeLongUserId as well.
						byte[] nickBytes = Base64Codec.decode(strNickName, 0);
						strNickName = new String(nickBytes);
					}
					
					// The bizId parameter is overwritten by each element that carries one, so the
					// value from the last element processed (the first in the array) is used for
					// onPushMessages and the ackGet. Any value other than Biz_PAMSG_P2P blocks the
					// ackGet.
					if(jObject.has("bizId")){
						bizId = jObject.getInt("bizId");
						if(bizId != WXType.MsgCollectionType.Biz_PAMSG_P2P.getValue()){
							hasOtherBiz = true;
						}
					}
					String strMessage = jObject.getString(LOGIN_ID);
					if (strMessage != null) {
						byte[] idBytes = Base64Codec.decode(strMessage, 0);
						strMessage = Base64Util.fetchDecodeLongUserId(new String(idBytes));
					}
					long nTime = jObject.getLong(GMT_SEND);
					int msgType = jObject.getInt(PROP_MSG_TYPE);
					long msgId = jObject.getLong(PROP_MSG_ID);

					// Sync messages are collected per converted contact, with times in seconds
					// (for example 5000 ms becomes 5). They skip payload decoding, and
					// removeContactSyncMsgs later reduces them to one.
					if (msgType == 17) {
						String wwId =  AccountUtils
								.convertId(strMessage);
						List<MessageItem> items = ackMessages.get(wwId);

						List<MessageItem> ackitems = new ArrayList<MessageItem>();
						
						MessageItem item = new MessageItem(msgId);
						item.setTime(nTime / 1000);
						ackitems.add(item);

						if(items != null){
							items.addAll(ackitems);
						}else{
							ackMessages.put(wwId, ackitems);
						}
						continue;
					}
					
					byte[] bData;
					try {
						// A payload that is not valid base64 skips only this element.
						bData = Base64Codec.decode(strData, 0);
					} catch (IllegalArgumentException e) {
						WxLog.e("WxException", e.getMessage(),e);
						continue;
					}
					WxLog.d(TAG, "msgType" + msgType);

					switch (msgType) {
					case 0:
					case 16: {
						String contact = AccountUtils
								.convertId(strMessage);
						MessageBody messageBody = new MessageBody();
						messageBody.unpackData(bData);
						
						List<MessageItem> items = buildMessages( ctx, msgId, nTime / 1000, contact,
								strNickName, messageBody.getMessageList(), true);

						for (MessageItem item : items) {
							item.a(true);
							if(success){
								// One text item whose subtype does not allow dingdong clears
								// success for the whole page, and that decides the sound flag
								// below.
								if(!SubTypeFilter.allowsDingdong(item.getSubType())){
									success = false;
								}
							}
						}
						
						if (AccountUtils.isPublicAccount(contact)) {
							List<MessageItem> lst = publicMessages.get(contact);
							if (lst != null) {
								lst.addAll(items);
							} else {
								publicMessages.put(contact, items);
							}
						} else {
							List<MessageItem> lst = contactMessages.get(contact);
							if (lst != null) {
								lst.addAll(items);
							} else {
								contactMessages.put(contact, items);
							}
						}
						
						break;
					}
					case 21: {
						NotifyPlugin notifyPlugin = PluginParser
								.parse(new String(bData));
						String id = AccountUtils
								.getPluginBizId(strMessage);
						int pluginBizId;

						try {
							pluginBizId = Integer.parseInt(id);
						} catch (NumberFormatException nfe) {
							WxLog.e(TAG, "received a bad format submsg.");
							// A bad business id ends the whole loop, so the remaining elements
							// (those earlier in the array) are not processed, but everything
							// already collected is still delivered.
							break messageLoop;
						}
						notifyPlugin.setNotifyTime((int) (nTime / 1000));
						if(pluginBizId == 0){
							notifyPlugin.setPluginid(pluginBizId);
							if (listOperationMsg != null) {
								listOperationMsg.add(notifyPlugin);
							}
						}else{
							notifyPlugin.setPluginid(PluginParser.toPluginId(pluginBizId));
							if (listNotifyPlugin != null) {
								listNotifyPlugin.add(notifyPlugin);
							}
						}

						break;
					}
					case 25: {
						boolean hit = true;
						String strTemplateMsg = new String(bData);
						if(strTemplateMsg != null){
							try{
								JSONObject jsonObject = new JSONObject(strTemplateMsg);
								if (jsonObject.has("msgSubType") && jsonObject.getInt("msgSubType") != 65) {
									hit = false;
									WxLog.e(TAG, "msgSubType!=65的消息已被丢掉");
								}
							} catch (JSONException e) {
								WxLog.e("WxException", e.getMessage(),e);
							}
						}
						NotifyPlugin templatePlugin = TemplateMessagePacker.parsePlugin(strTemplateMsg, msgId);
						if (templatePlugin == null) {
							hit = false;
						}
						int biztype = 0;
						if (templatePlugin != null) {
							biztype = templatePlugin.getPluginType();
						}
						// Offline template notices accept only plugin types 3 and 4, so a type 6
						// notice taken by the live path is dropped here.
						if (hit && (biztype < 3 || biztype > 4)) {
							hit = false;
							WxLog.e(TAG, "biztype=" + biztype + "的消息已被丢掉");
						}
						if(hit){
							String templateId = AccountUtils.getTemplateBizId(strMessage);
							int templateBizId;
							try {
								templateBizId = Integer.parseInt(templateId);
							} catch (NumberFormatException nfe) {
								WxLog.e(TAG, "received a bad format submsg.");
								break messageLoop;
							}
							templatePlugin.setPluginid(templateBizId);
							templatePlugin.setNotifyTime((int) (nTime / 1000));
							if (biztype == 4) {
								templatePlugin.setPluginid(PluginParser.toPluginId(templateBizId));
								if (listNotifyPlugin != null) {
									listNotifyPlugin.add(templatePlugin);
								}
							} else if (biztype == 3) {
								templatePlugin.setPluginid(templateBizId);
								if (listOperationMsg != null) {
									listOperationMsg.add(templatePlugin);
								}
							}
						}
						break;
					}
					case 4: {
						success = false;
						NotifyPlugin notifyPlugin = new NotifyPlugin();
						notifyPlugin.unpackData(bData);
						if (listNotifyPlugin != null) {
							listNotifyPlugin.add(notifyPlugin);
						}
						break;
					}
					case 8: {
						success = false;
						NotifyPlugin notifyPlugin = new NotifyPlugin();
						notifyPlugin.unpackData(bData);
						if (listOperationMsg != null) {
							listOperationMsg.add(notifyPlugin);
						}
						break;
					}
					case 2: {
						JSONObject jsonObject = new JSONObject(new String(
								bData));

						int type = jsonObject.getInt("type");

						// The room id is recorded for onRoomsMessageNotify whatever the type; only
						// type 1 also calls onCreateRoom, with a message counter of 0.
						setRoomIds.add(strMessage);
						if (type == 1) {
							String creater = jsonObject.getString("creater");
							int memberTimes = jsonObject
									.getInt("memberTimes");

							JSONArray array = jsonObject
									.getJSONArray("memberList");

							ArrayList<RoomUserInfo> members = new ArrayList<RoomUserInfo>();
							if (array != null) {
								final int len = array.length();
								for (int index = 0; index < len; index++) {
									JSONObject o = array
											.optJSONObject(index);
									if (o == null) {
										continue;
									}
									String wwid = o.getString("userid");
									String nick = o.getString("nickname");
									RoomUserInfo roomUserInfo = new RoomUserInfo();
									roomUserInfo.setUserId(wwid);
									roomUserInfo.setNickName(nick);
									members.add(roomUserInfo);
								}
							}

							if (listener.onCreateRoom(strMessage, creater,
									memberTimes, 0L, members)) {
								isSuccess = true;
							}
						}
						success = false;

						break;
					}
					case 5: {
						success = false;
						FriendRecommendList recommendList = new FriendRecommendList();
						recommendList.unpackData(bData);
						listFriendRecommend.addAll(recommendList.getItems());
						break;
					}
					case 1: {
						success = false;
						NotifyContactOperate operate = new NotifyContactOperate();
						operate.unpackData(bData);
						// Keyed by the raw id, so a later element for the same contact replaces an
						// earlier one; with reverse iteration, the first in the array wins.
						contactOperates.put(strMessage ,operate);
						break;
					}
					case 6: {
						jObject = new JSONObject(new String(bData));
						String operation = jObject.getString("operation");
						String data = jObject.getString("opData");
						// Tribe notices are handled inline, with sound on only when app is 2. The
						// result replaces isSuccess instead of adding to it, so a declined tribe
						// notice clears acceptances from earlier elements.
						isSuccess = handleTribeNotify(ctx, operation, data, app, bizId, uuid, app == 2);
						success = false;
						break;
					}
					case 24: {
						NotifyPlugin notifySysTemPlugin = SystemPluginParser.parse(new String(bData));
						if (notifySysTemPlugin == null) {
							break;
						}
						notifySysTemPlugin.setNotifyTime((int) (nTime / 1000));
						if (AccountUtils.getServiceName(strMessage).equals("wxdese") && listSysMsg != null) {
							listSysMsg.add(notifySysTemPlugin);
						}
						break;
					}
					case 32: {
						String contactDevice = AccountUtils.convertId(strMessage);					
						MessageItem message1 = parseDeviceMessage(bData, msgId, contactDevice , 
								strNickName,nTime/1000);
						if(null != message1){
							message1.a(true);
						
							List<MessageItem> messageList = new ArrayList<MessageItem>();
							messageList.add(message1);
							
							List<MessageItem> list = contactMessages.get(contactDevice);
							if (list != null) {
								list.addAll(messageList);
							} else {
								contactMessages.put(contactDevice, messageList);
							}
						}

						break;
					}
					default:
						break;
					}
				}
				if (listener != null) {
					// If any item ruled out sound, dingdong becomes true only for app 2 and false
					// otherwise; if none did, the caller's value is kept.
					if(!success){
						if(app == 2){
							dingdong = true;
						}else{
							dingdong = false;
						}
					}
					// Every group is passed even when empty, and acceptance by any one callback
					// marks the page as handled.
					if(listener.onPushMessages(contactMessages, bizId, uuid, dingdong)){
						isSuccess = true;
					}
					
					if(listener.onPushPublicMessages(publicMessages,uuid, dingdong)){
						isSuccess = true;
					}
					if(listener.onPushPlugins(listNotifyPlugin,
							WXPluginMsgType.plugin_msg.getValue(), uuid, dingdong)){
						isSuccess = true;
					}
					if(listener.onPushPlugins(listOperationMsg,
							WXPluginMsgType.operation_off_msg.getValue(), uuid, dingdong)){
						isSuccess = true;
					}
					if(listener.onPushPlugins(listSysMsg,
							WXPluginMsgType.system_msg.getValue(), uuid, dingdong)){
						isSuccess = true;
					}
			
					if(listener.onRoomsMessageNotify(new ArrayList<String>(setRoomIds),
							uuid, dingdong)){
						isSuccess = true;
					}
					// Only the newest sync message across all contacts is pushed, flagged as
					// coming from an offline batch.
					String maxWangwangId = removeContactSyncMsgs(ackMessages);

					if (maxWangwangId != null) {

						List<MessageItem> items = ackMessages.get(maxWangwangId);
						if (items != null && !items.isEmpty()) {
							if(listener.onPushSyncContactMsg(maxWangwangId, items.get(0), true)){
								isSuccess = true;
							}
						}
					}
					
					Iterator<Map.Entry<String, NotifyContactOperate>> iter = contactOperates
							.entrySet().iterator();
					Map.Entry<String, NotifyContactOperate> entry;
					NotifyContactOperate op;
					while (iter.hasNext()) {
						entry = iter.next();
						op = entry.getValue();
						if(listener.onContactNotify(op.getOptype(), op.getPeerId(), op.getPeerName(),op.getMessage(), uuid, dingdong)){
							isSuccess = true;
						}
					}
						
				}
				
				// The ackGet request is sent only when something was accepted and every business
				// id seen was Biz_PAMSG_P2P.
				if (isSuccess && !hasOtherBiz) {
					reqOfflineMessage(ctx, lastId, app, bizId, "ackGet");
				}
				return isSuccess;
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
			WxLog.e("WxException", e.getMessage(),e);
		} catch (RemoteException e) {
			WxLog.w(TAG,e);
			WxLog.e("WxException", e.getMessage(),e);
		}
		return false;
	}
	
	// Keeps only the newest message across all contacts and returns the contact it belongs to.
	private String removeContactSyncMsgs(Map<String ,List<MessageItem>> ackMessages) {
		WxLog.d(TAG, "demo.user removeContactSyncMsgs");
		// Times are compared strictly against a start of 0, so ties keep the first item seen. For
		// example {A:[5,9], B:[7]} keeps A's item with time 9, removes B entirely and returns "A".
		long time = 0;
		MessageItem finalItem = null;
		String finalKey = null;
		if (ackMessages == null || ackMessages.isEmpty()) {
			return null;
		}
		Map<String, List<MessageItem>> removeMap = new HashMap<String, List<MessageItem>>();
		for (Map.Entry<String ,List<MessageItem>> entry: ackMessages.entrySet()) {
			List<MessageItem> items = entry.getValue();
			List<MessageItem> removeItems = new ArrayList<MessageItem>();
			for (MessageItem item: items) {
				removeItems.add(item);
				if (time < item.getTime()) {
					finalItem = item;
					
					time = item.getTime();
					finalKey = entry.getKey();
				}
			}
			if (!removeItems.isEmpty()) {
				removeMap.put(entry.getKey(), removeItems);
			}	
		}
		if (removeMap.isEmpty()) {
			return finalKey;
		}
		for (Map.Entry<String ,List<MessageItem>> entry: removeMap.entrySet()) {
			List<MessageItem> items = entry.getValue();
			String  key = entry.getKey();
			for (MessageItem item: items) {
				List<MessageItem> list = ackMessages.get(key);
				if (!item.equals(finalItem)) {
					list.remove(item);
					WxLog.d(TAG, "demo.user remove " + item.getContent() + " " + item.getAuthorId());
				}
				if (list.isEmpty()) {
					ackMessages.remove(key);
					break;
				}
			}
		}
		
		WxLog.d(TAG, "demo.user lastMessage" + finalItem.getContent() + " " + finalItem.getAuthorId());
		WxLog.d(TAG, "demo.user removeContactSyncMsgs over");
		return finalKey;
	}

	/**
	 * Only spaces, \n, \r and \t count as blank: " \t\n" is blank, while a non-breaking space is
	 * not.
	 */
	private boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		
		if (str.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", "").length() == 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Sends a received-status ack for a live message: MsgStatus is packed into a MsgAck of type 0
	 * with the result code and wrapped in an ImReqSendimmessage of msgType 18 addressed to sendId.
	 * The call is asynchronous with a null callback, so its outcome is never observed here.
	 */
	private void reqConfirmMessage(WXContextDefault ctx,
			long msgId, final String sendId, int bizId,
			byte ackResult) {
		MsgStatus status = new MsgStatus();
		status.setStatus(WXType.WXMsgState.received.getValue());
		byte[] msgStatus = status.packData();

		MsgAck msgAck = new MsgAck();
		msgAck.setType((byte) 0);
		msgAck.setMessage(msgStatus);
		msgAck.setAckResult(ackResult);

		byte[] body = packAck(msgAck);

		ImReqSendimmessage request = new ImReqSendimmessage(ctx.mAppId);
		request.setMsgId(msgId);
		request.setTargetId(sendId);
		request.setType((byte) 0);
		request.setMsgType((byte) 18);
		request.setMessage(body);
		InetIO.getInstance().asyncCall(ctx.getAccount(), 16777249,
				request.packData(), 10,ctx.mAppId, bizId,
				1, null);
		WxLog.i(TAG, "reqConfirmMessage invalid");
	}

	private byte[] packAck(MsgAck msgAck) {
		return msgAck.packData();
	}
	
	/**
	 * Acks a plugin notice in the same envelope as reqConfirmMessage, with the plugin message type
	 * as the ack type and a NotifyPluginAck body. The plugin id is narrowed to int, so -1L becomes
	 * -1.
	 */
	private void ackPluginMessage(WXContextDefault ctx, WXType.WXPluginMsgType type,
			long msgId, long id, String item, String sendId, String uid, int bizId,
			byte ackResult) {
		NotifyPluginAck pluginAck = new NotifyPluginAck();
		pluginAck.setItemid(item);
		pluginAck.setPluginid((int) id);
		pluginAck.setUid(uid);
		byte[] pluginBody = pluginAck.packData();

		MsgAck msgAck = new MsgAck();
		msgAck.setType((byte) type.getValue());
		msgAck.setMessage(pluginBody);
		msgAck.setAckResult(ackResult);

		byte[] body = packAck(msgAck);

		ImReqSendimmessage request = new ImReqSendimmessage(ctx.mAppId);
		request.setMsgId(msgId);
		request.setTargetId(sendId);
		request.setType((byte) 0);
		request.setMsgType((byte) 18);
		request.setMessage(body);
		InetIO.getInstance().asyncCall(ctx.getAccount(), 16777249,
				request.packData(), 10,ctx.mAppId, bizId,
				1, null);
		WxLog.i(TAG, "ackPluginMessage invalid");
	}

	/**
	 * Acks one tribe notice: a TribeAckPacket holding the acknowledged operation's name and ack id
	 * is wrapped in an ImReqTribe whose own operation is tribeAck.
	 */
	private void ackTribeMessage(WXContextDefault ctx,
			WXType.WXTribeOperation operation,String data, int appId, int doActionTrx) {
		TribeAckPacket packet = new TribeAckPacket();
		packet.setOperation(operation.name());
		packet.setAckId(data);
		byte[] body = packet.packData();

		ImReqTribe request = new ImReqTribe();
		request.setOperation(WXTribeOperation.tribeAck.name());
		request.setReqData(body);
		InetIO.getInstance().asyncCall(ctx.getAccount(), 16777473,
				request.packData(), 10, appId, doActionTrx,
				1, null);
		WxLog.i(TAG, "reqAckTribeMsg");
	}

	/**
	 * Builds the offline request JSON with every value as a string. For example lastId 42 and
	 * bizId 3 give {"lastMsgTime":"42","count":"0","bizIds":"3","domain":"tb,cn,en"}. If JSON
	 * building fails, the request goes out with empty data.
	 */
	private void reqOfflineMessage(WXContextDefault ctx,long lastId,int app,int bizId, String ack) {
		WxLog.i(TAG, "ackOfflineMsg lastTime:" + lastId);
		JSONObject object = new JSONObject();
		String data = "";

		try {
			object.put("lastMsgTime", String.valueOf(lastId));
			object.put("count", "0");
			object.put("bizIds", String.valueOf(bizId));
			object.put("domain", "tb,cn,en");
			data = object.toString();
		} catch (JSONException e) {
			data = "";
			WxLog.e("WxException", e.getMessage(),e);
		}

		ImReqOfflinemsg request = new ImReqOfflinemsg();
		request.setReqData(data);
		request.setOperation(ack);

		InetIO.getInstance().asyncCall(ctx.getAccount(), 16777245,
				request.packData(), 10,app, bizId,
				1, null);
		WxLog.i(TAG, "reqOfflineMsg");
	}

	/**
	 * Handles only successful responses whose operation is "get" or "get2" and whose rspData is
	 * non-empty. After the page is processed, a positive leftCount is reported through
	 * onOfflineMessageMore with the page's lastTime. Any other case, or any exception, returns
	 * false.
	 */
	private boolean handleOfflineMessage(WXContextDefault ctx,
			byte[] data, int appId, int doActionTrx, String uuid, boolean sound) {
		IChannelListener channelListener = ctx.mChannelListener;
		if(data == null || channelListener == null){
			WxLog.w(TAG, "handleOfflineMsg, but data == null or channel listener == null.");
			return false;
		}
		
		ImRspOfflinemsg offlineMsg = new ImRspOfflinemsg();
		int result = offlineMsg.unpackData(data);
		if (result != 0) {
			WxLog.w(TAG, "ImRspOfflinemsg unpack fail" , new RuntimeException());
			return false;
		}
		if ((offlineMsg.getRetcode() == 0)
				&& !TextUtils.isEmpty(offlineMsg.getOperations())) {
			if (("get".equals(offlineMsg.getOperations()) || "get2"
					.equals(offlineMsg.getOperations()))
					&& !TextUtils.isEmpty(offlineMsg.getRspData())) {
				String strJason = offlineMsg.getRspData();
				try {
					JSONObject jObjectMessage = new JSONObject(strJason);
					int leftCount = jObjectMessage.getInt("leftCount");
					long lastId = jObjectMessage.getLong("lastTime");
					boolean isSuccess = handleOfflineJson(ctx,jObjectMessage, lastId, appId, doActionTrx, uuid, sound);
					
					if (leftCount > 0) {
						channelListener.onOfflineMessageMore(leftCount, lastId);
					}
					return isSuccess;
				} catch (JSONException e) {
					WxLog.e("WxException", e.getMessage(),e);
				} catch (Exception e) {
					WxLog.e("WxException", e.getMessage(),e);
				}
			}
		} else {
			WxLog.w(TAG,
					"imRspOfflinmsg retcode fail" + offlineMsg.getRetcode()
							+ "opreation" + offlineMsg.getOperations(),
					new RuntimeException());
		}
		return false;
	}
	
	/**
	 * Normalizes the contact, so "chntribe88" becomes "88" with a(true) applied, and converted
	 * peers take the converted id. It then copies the counters and rebuilds the last message for
	 * tribes that have one, or for peer and public contacts.
	 */
	private ReadTimeItem buildReadTimeItem(WXContextDefault ctx, ReadTimes messageReadTimes,
			int trx) {
		if (messageReadTimes == null) {
			return null;
		}
		ReadTimeItem item = new ReadTimeItem();
		String contact = messageReadTimes.getContact();
		if (!TextUtils.isEmpty(contact)) {
			if (contact.startsWith("chntribe")) {
				contact = contact.replaceFirst("chntribe", "");
				item.a(contact);
				item.a(true);
			} else if (AccountUtils.needsConvert(contact)) {
				contact = AccountUtils.convertId(contact);
				item.a(contact);
			} else {
				item.a(contact);
			}
		}

		item.a(messageReadTimes.getLastmsgTime());
		item.b(messageReadTimes.getMsgCount());
		item.a(messageReadTimes.getTimestamp());

		// The tribe rebuild runs when b() reports true and a last message exists; otherwise only
		// peer or public contacts get a rebuilt message, and any other contact gets none.
		if (item.b() && (messageReadTimes.getLastMessage() != null)) {
			item.a(buildTribeReadMessage(ctx, messageReadTimes, trx));
		} else if (AccountUtils.isPeerContact(item.getContact())
				|| AccountUtils.isPublicAccount(item.getContact())) {
			item.a(buildReadTimeMessage(ctx, messageReadTimes, trx));
		}

		return item;
	}
	
	private MessageItem buildReadTimeMessage(WXContextDefault ctx, ReadTimes messageReadTimes,
			int trx) {
		// Wraps the last message in a synthetic ImNtfImmessage so buildMessageList can reuse the
		// live parsing. The send time is narrowed to int. The result is the first built item, or
		// null when nothing was built.
		ImNtfImmessage msg = new ImNtfImmessage();
		String contact = messageReadTimes.getContact();
		if (!TextUtils.isEmpty(contact)) {
			if (contact.startsWith("chntribe")) {
				contact = contact.replaceFirst("chntribe", "");
			} else if (AccountUtils.needsConvert(contact)) {
				contact = AccountUtils.convertId(contact);

			} 
		}
		msg.setMessage(messageReadTimes.getLastMessage());
		msg.setSendTime((int) messageReadTimes.getLastmsgTime());
		msg.setSendId(contact);
		msg.setMsgId(messageReadTimes.getMsgId());

		List<MessageItem> lst = buildMessageList(ctx, msg);

		return (lst == null || lst.size() <= 0) ? null : lst.get(0);
	}
	
	private List<ReadTimeItem> buildReadTimeItems(WXContextDefault ctx, List<ReadTimes> messageReadTimesList,
			int trx) {
		// Never returns null: a null input gives an empty list, and entries that build to null are
		// left out.
		ArrayList<ReadTimeItem> list = new ArrayList<ReadTimeItem>();
		if (messageReadTimesList == null) {
			return list;
		}
		for (ReadTimes messageReadTimes : messageReadTimesList) {
			ReadTimeItem item = buildReadTimeItem(ctx, messageReadTimes, trx);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}
	
	private MessageItem buildTribeReadMessage(WXContextDefault ctx, ReadTimes messageReadTimes, int doActionTrx) {
		List<MessageItem> lst = new ArrayList<MessageItem>();
		// The last message bytes are read as tribe JSON. System items are discarded by passing
		// null, and only the first normal item is returned, or null.
		String data = new String(messageReadTimes.getLastMessage());
		unpackTribeMessages(ctx, WXTribeOperation.tribeMsg, data,
				lst, null, doActionTrx, lastTribeMessage);

		return (lst == null || lst.size() <= 0) ? null : lst.get(0);
	}

	private void applyAtFlag(MessageItem item, JSONObject obj){
		// d(1) is applied to every item, and e receives the integer atflag when the JSON has one.
		// A non-integer atflag is logged, leaving only the d(1) call.
		item.d(1);
		if(obj.has("atflag")){
			try {
				
				item.e(obj.getInt("atflag"));
			} catch (JSONException e) {
				WxLog.e(TAG,
						"error in unpackAtFlag:" + e.getMessage());
			}
		}
	}

	/**
	 * Builds a message item from a device message; returns null unless it is a service type 10001 message.
	 */
	private MessageItem parseDeviceMessage(byte[] data, long msgId, final String sendId , 
			final String nickName,long sendTime){
		MessageItem deviceMessageItem = null;
		ImDeviceMsg deviceMsg = new ImDeviceMsg();
		
		// An unpack failure logs the message id and returns null. On success the service type is
		// both checked against 10001 and stored through b().
		if(deviceMsg.unpackData(data) != 0){
			WxLog.e(TAG, "deviceMessage unpackData fails:"+msgId);
		} else {
			int serviceType = deviceMsg.getServiceType();
			if(serviceType == 10001){
				int subType = deviceMsg.getSubType();
				deviceMessageItem = new MessageItem(msgId);
				deviceMessageItem.setSubType(subType);
				deviceMessageItem.setContent(deviceMsg.getData());
				deviceMessageItem.a(sendId);
				deviceMessageItem.c(nickName);
				deviceMessageItem.setTime(sendTime);
				deviceMessageItem.b(serviceType);
			} 
		}
		return deviceMessageItem;
	}
}
