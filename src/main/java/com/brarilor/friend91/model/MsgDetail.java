/*
 * Holds one message record between a sender and a receiver: ids, names, title and content, the
 * sender's location and IP, read and reply state, and two status values, all as strings. It is
 * filled in one of three ways: from the no-argument constructor and setters, from a JSON object
 * keyed by the constants, or from a Parcel through CREATOR. writeToParcel and the private Parcel
 * constructor use the same order of twenty-two strings, so the object can travel between Android
 * components.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 此类包含了站内信实体的定义
 * 
 * 
 */
public class MsgDetail implements Parcelable
{

	/**
	 * The JSON constructor does not look up this key, so id stays null there unless setId is
	 * called or the object is restored from a Parcel.
	 */
	public static final String ID = "_id";// ID
	public static final String USERMESSAGEID = "userMessageID";// 消息ID
	public static final String RECEIVERID = "receiverId";// 接受者ID
	public static final String RECEIVERNAME = "receiverName";// 接受者姓名
	public static final String SENDERNAME = "senderName";// 发送者姓名
	public static final String SENDERID = "senderId";// 发送者ID
	public static final String TITLE = "title";// 标题
	public static final String MSGCONTENT = "msgContent";// 消息内容
	public static final String MSGTYPE = "msgType";// 消息类型
	public static final String PICURL = "picUrl";// 图片
	public static final String SENDERLAT = "senderLat";// 发送者纬度
	public static final String SENDERLNG = "senderLng";// 发送者经度
	public static final String SENDERADDR = "senderAddr";// 发送者地址
	public static final String SENDERIP = "senderIp";// 发送的IP
	public static final String ISREAD = "isRead";// 是否已读
	public static final String READTIME = "readTime";// 阅读时间
	public static final String ISRESPOND = "isRespond";// 是否回复
	public static final String RESPONDCONTENT = "respondContent";// 回复内容
	public static final String SUBJECTID = "subjectId";// 主题ID
	public static final String ADDEDTIME = "addedTime";// 添加时间
	public static final String STATUS = "status";// 状态
	public static final String OTHERSTATUS = "otherStatus";// 状态

	private String id;
	private String userMessageID;
	private String receiverId;// string
	private String receiverName;// string
	private String senderId;// string
	private String senderName;// string
	private String title;// string
	private String msgContent;// string
	private String msgType;// string
	private String picUrl;// string
	private String senderLat;// string
	private String senderLng;// string
	private String senderAddr;// string
	private String senderIp;// string
	/**
	 * isRead, isRespond and the two status fields are kept as raw strings; no code here turns them
	 * into booleans or checks their values.
	 */
	private String isRead;
	private String readTime;// string
	private String isRespond;
	private String respondContent;// string
	private String subjectId;
	private String addedTime;// string
	private String status;
	private String otherStatus;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getUserMessageID()
	{
		return userMessageID;
	}

	public void setUserMessageID(String userMessageID)
	{
		this.userMessageID = userMessageID;
	}

	public String getSenderLat()
	{
		return senderLat;
	}

	public void setSenderLat(String senderLat)
	{
		this.senderLat = senderLat;
	}

	public String getSenderLng()
	{
		return senderLng;
	}

	public void setSenderLng(String senderLng)
	{
		this.senderLng = senderLng;
	}

	public String getSenderAddr()
	{
		return senderAddr;
	}

	public void setSenderAddr(String senderAddr)
	{
		this.senderAddr = senderAddr;
	}

	public String getSenderIp()
	{
		return senderIp;
	}

	public void setSenderIp(String senderIp)
	{
		this.senderIp = senderIp;
	}

	public String getSubjectId()
	{
		return subjectId;
	}

	public void setSubjectId(String subjectId)
	{
		this.subjectId = subjectId;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getOtherStatus()
	{
		return otherStatus;
	}

	public void setOtherStatus(String otherStatus)
	{
		this.otherStatus = otherStatus;
	}

	public String getReceiverId()
	{
		return receiverId;
	}

	public String getIsRespond()
	{
		return isRespond;
	}

	public void setIsRespond(String isRespond)
	{
		this.isRespond = isRespond;
	}

	public String getRespondContent()
	{
		return respondContent;
	}

	public void setRespondContent(String respondContent)
	{
		this.respondContent = respondContent;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getMsgType()
	{
		return msgType;
	}

	public void setMsgType(String msgType)
	{
		this.msgType = msgType;
	}

	public String getAddedTime()
	{
		return addedTime;
	}

	public void setAddedTime(String addedTime)
	{
		this.addedTime = addedTime;
	}

	public void setReceiverId(String receiverId)
	{
		this.receiverId = receiverId;
	}

	public String getReceiverName()
	{
		return receiverName;
	}

	public void setReceiverName(String receiverName)
	{
		this.receiverName = receiverName;
	}

	public String getSenderId()
	{
		return senderId;
	}

	public void setSenderId(String senderId)
	{
		this.senderId = senderId;
	}

	public String getSenderName()
	{
		return senderName;
	}

	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}

	public String getIsRead()
	{
		return isRead;
	}

	public void setIsRead(String isRead)
	{
		this.isRead = isRead;
	}

	public String getReadTime()
	{
		return readTime;
	}

	public void setReadTime(String readTime)
	{
		this.readTime = readTime;
	}

	public String getMsgContent()
	{
		return msgContent;
	}

	public void setMsgContent(String msgContent)
	{
		this.msgContent = msgContent;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public void setPicUrl(String picUrl)
	{
		this.picUrl = picUrl;
	}

	/**
	 * Leaves every field null; callers fill the object through the setters.
	 */
	public MsgDetail()
	{

	}

	/**
	 * Reads twenty-two strings in exactly the order writeToParcel writes them. Adding or moving a
	 * field on only one side shifts every later value into the wrong field. readString returns
	 * null wherever null was written.
	 */
	private MsgDetail(Parcel in)
	{
		id = in.readString();
		userMessageID = in.readString();
		receiverId = in.readString();
		receiverName = in.readString();
		senderId = in.readString();
		senderName = in.readString();
		title = in.readString();
		msgContent = in.readString();
		msgType = in.readString();
		picUrl = in.readString();
		senderLat = in.readString();
		senderLng = in.readString();
		senderAddr = in.readString();
		senderIp = in.readString();
		isRead = in.readString();
		readTime = in.readString();
		isRespond = in.readString();
		respondContent = in.readString();
		subjectId = in.readString();
		addedTime = in.readString();
		status = in.readString();
		otherStatus = in.readString();
	}

	/**
	 * Android finds this public static CREATOR field by name to rebuild MsgDetail objects, and
	 * calls newArray when it needs a typed array.
	 */
	public static final Parcelable.Creator<MsgDetail> CREATOR = new Parcelable.Creator<MsgDetail>() {

		public MsgDetail createFromParcel(Parcel in)
		{
			return new MsgDetail(in);
		}

		public MsgDetail[] newArray(int size)
		{
			return new MsgDetail[size];
		}
	};

	/**
	 * Every key looked up here is required: the lookups run in order, and the first missing key
	 * throws, leaving that field and all after it null. Example: JSON without "picUrl" keeps
	 * userMessageID through msgType but leaves picUrl, the four sender location fields, isRead,
	 * readTime, isRespond, respondContent, subjectId, addedTime, status and otherStatus null.
	 */
	public MsgDetail(JSONObject jo)
	{
		// Any exception, not only JSONException, ends the parse and is discarded without logging,
		// so callers get a partly filled object and no error.
		try
		{
			userMessageID = jo.getString(USERMESSAGEID);
			receiverId = jo.getString(RECEIVERID);
			receiverName = jo.getString(RECEIVERNAME);
			senderId = jo.getString(SENDERID);
			senderName = jo.getString(SENDERNAME);
			title = jo.getString(TITLE);
			msgContent = jo.getString(MSGCONTENT);
			// msgType is stored as text even when the JSON holds a number, because getString
			// converts the value to a string.
			msgType = jo.getString(MSGTYPE);
			picUrl = jo.getString(PICURL);
			senderLat = jo.getString(SENDERLAT);
			senderLng = jo.getString(SENDERLNG);
			senderAddr = jo.getString(SENDERADDR);
			senderIp = jo.getString(SENDERIP);
			isRead = jo.getString(ISREAD);
			readTime = jo.getString(READTIME);
			isRespond = jo.getString(ISRESPOND);
			respondContent = jo.getString(RESPONDCONTENT);
			subjectId = jo.getString(SUBJECTID);
			addedTime = jo.getString(ADDEDTIME);
			status = jo.getString(STATUS);
			otherStatus = jo.getString(OTHERSTATUS);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public int describeContents()
	{
		// Returning 0 states that the parcel contents hold no file descriptors.
		return 0;
	}

	/**
	 * The flags argument is not used. Each field goes out through writeString, which accepts null,
	 * so an object left partly filled by the JSON constructor still serializes.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(id);
		out.writeString(userMessageID);
		out.writeString(receiverId);
		out.writeString(receiverName);
		out.writeString(senderId);
		out.writeString(senderName);
		out.writeString(title);
		out.writeString(msgContent);
		out.writeString(msgType);
		out.writeString(picUrl);
		out.writeString(senderLat);
		out.writeString(senderLng);
		out.writeString(senderAddr);
		out.writeString(senderIp);
		out.writeString(isRead);
		out.writeString(readTime);
		out.writeString(isRespond);
		out.writeString(respondContent);
		out.writeString(subjectId);
		out.writeString(addedTime);
		out.writeString(status);
		out.writeString(otherStatus);
	}

}
