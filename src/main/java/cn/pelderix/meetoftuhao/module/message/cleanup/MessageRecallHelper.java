package cn.pelderix.meetoftuhao.module.message.cleanup;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.controller.ChatPageController;
import cn.pelderix.meetoftuhao.utils.MessageStateManager;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.VoiceMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class MessageRecallHelper {

	public static final String countKey = StringDecoder.decode("");
	public static final String voiceKey = StringDecoder.decode("");
	public static final String sessionKey = StringDecoder.decode("");

	private static void scheduleRecall(Message message, int delayInSeconds) {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(message.getUId())) {
					RongIM.getInstance().recallMessage(message, StringDecoder.decode(""));
				} else {
					RongIM.getInstance().deleteMessages(new int[] { message.getMessageId() }, null);
					InformationNotificationMessage content = InformationNotificationMessage.obtain(StringDecoder.decode(""));
					RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(),
							"" + MyApplication.getCurrentUserId(), content, message.getSentTime(),
							new RongIMClient.ResultCallback() {
								@Override
								public void onSuccess(Object o) {
									cleanLatestMessages((Message) o);
								}

								private void cleanLatestMessages(Message param) {
									RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, param.getTargetId(), 5,
											new RongIMClient.ResultCallback() {
												@Override
												public void onSuccess(Object o) {
													removeStaleMessages((List<Message>) o);
												}

												private void removeStaleMessages(List<Message> messages) {
													Collections.sort(messages, new Comparator() {
														@Override
														public int compare(Object o1, Object o2) {
															Message messageObj1 = (Message) o1;
															Message messageObj2 = (Message) o2;
															return compareBySentTime(messageObj1, messageObj2);
														}

														private int compareBySentTime(Message message1, Message message2) {
															if (message1.getSentTime() < message2.getSentTime()) {
																return -1;
															} else if (message1.getSentTime() > message2.getSentTime()) {
																return 1;
															} else {
																return 0;
															}
														}
													});
													if (messages != null && !messages.isEmpty()) {
														for (Message msg : messages) {
															boolean shouldDelete = msg.getMessageId() != param.getMessageId()
																	&& msg.getSentTime() > param.getSentTime() && msg.getSentTime() > param.getSentTime();
															if (shouldDelete) {
																RongIM.getInstance().deleteMessages(new int[] { msg.getMessageId() },
																		null);
																if (msg.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
																	RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, msg.getTargetId(),
																			msg.getTargetId(), msg.getContent(),
																			msg.getSentTime(), null);
																} else {
																	RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
																			msg.getTargetId(),
																			"" + MyApplication.getCurrentUserId(),
																			msg.getContent(),
																			msg.getSentTime(), null);
																}
															}
														}
													}
												}

												@Override
												public void onError(RongIMClient.ErrorCode errorCode) {
												}
											});
								}

								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
								}
							});
				}
				cancel();
				timer.cancel();
			}
		};
		timer.schedule(task, 1000 * delayInSeconds);
	}

	public static void handlePendingMessages(String sessionId) {
		ConcurrentHashMap<String, Object> sessionData = MessageStateManager.getState(sessionId);
		if (sessionData == null) {
			sessionData = new ConcurrentHashMap<String, Object>();
		}
		Message recallMessage = (Message) sessionData.get(StringDecoder.decode(""));
		if (recallMessage != null) {
			Integer delay = (Integer) sessionData.get(StringDecoder.decode(""));
			int delaySeconds = (delay == null || delay < 0) ? 3 : delay;
			scheduleRecall(recallMessage, delaySeconds);
			MessageStateManager.saveMessageState(sessionId, null, countKey, Integer.valueOf(-1));
		}
		Message voiceMessage = (Message) sessionData.get(StringDecoder.decode(""));
		if (voiceMessage != null) {
			String path = voiceMessage.getContent() instanceof VoiceMessage ? StringDecoder.decode("") : StringDecoder.decode("");
			ChatPageController.getMediaPlayerManager().play(path);
			MessageStateManager.saveMessageState(sessionId, null, voiceKey, Integer.valueOf(-1));
		}
	}
}
