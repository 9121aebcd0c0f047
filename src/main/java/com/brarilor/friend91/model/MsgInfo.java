/*
 * Holds one message entry: receiver and sender profile details, the sender's location and IP, a
 * type string, and an array of Message objects. It is built from a JSON object or from the empty
 * constructor plus setters, and it is not Parcelable. The JSON constructor treats the receiver
 * keys and some sender keys as optional, defaulting them to an empty string. It passes the
 * "message" array to parseMsgList, which turns each element into a Message.
 */
package com.brarilor.friend91.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类包含了留言实体的定义
 * 
 * 
 */
public class MsgInfo
{
	public static final String ID = "_id";
	public static final String RECEIVERID = "receiverId";
	public static final String RECEIVERNAME = "receiverName";
	public static final String RECEIVERHEADPIC = "receiverHeadPic";
	public static final String RECEIVERTAG = "receiverTag";
	public static final String RECEIVERSEX = "receiverSex";
	public static final String RECEIVERCONSTELLATION = "receiverConstellation";
	public static final String SENDERID = "senderId";
	public static final String SENDERNAME = "senderName";
	public static final String SENDERHEADPIC = "senderHeadPic";
	public static final String SENDERLAT = "senderLat";
	public static final String SENDERLNG = "senderLng";
	public static final String SENDERADDR = "senderAddr";
	public static final String SENDERIP = "senderIp";
	public static final String SENDERTAG = "senderTag";
	public static final String SENDERSEX = "senderSex";
	public static final String SENDERCONSTELLATION = "senderConstellation";
	public static final String MSGTYPE = "msgType";
	public static final String MESSAGE = "message";
	private String receiverId;// string	
	private String receiverName;// string	
	private String receiverHeadPic;// string	接收者头像
	private String receiverTag;// string	接收者心情
	private String receiverSex;// string	接收者性别
	private String receiverConstellation;// string	接收者星座
	private String senderId;// string	发送者ID
	private String senderName;// string	发送者姓名
	private String senderHeadPic;// string	发送者头像
	private String senderLat;// string	发送者纬度
	private String senderLng;// string	发送者经度
	private String senderAddr;// string	发送者地址
	private String senderIp;// string	发送者IP
	private String senderTag;// string	发送者心情
	private String senderSex;// string	发送者性别
	private String senderConstellation;// string	发送者星座
	private String msgType;// string
	/**
	 * The field is null when the JSON parse stopped before the "message" lookup. It is an empty
	 * array when the key is absent or the array is empty. Otherwise it has one slot per array
	 * element, and any slot can be null.
	 */
	private Message[] msg;

	public MsgInfo()
	{
	}
	
	/**
	 * Receiver keys and senderLat, senderLng, senderAddr, senderIp and senderConstellation default
	 * to "". senderId, senderName, senderHeadPic, senderTag, senderSex and msgType are required.
	 * Example: JSON without "senderTag" leaves senderTag, senderSex, senderConstellation and
	 * msgType null, and leaves msg null rather than an empty array.
	 */
	public MsgInfo(JSONObject jo)
	{
		// Every exception is dropped silently; the caller only sees which fields were set before
		// the failure.
		try
		{
			receiverId = jo.has(RECEIVERID) ? jo.getString(RECEIVERID) : "";
			receiverName = jo.has(RECEIVERNAME) ? jo.getString(RECEIVERNAME) : "";
			receiverHeadPic = jo.has(RECEIVERHEADPIC) ? jo.getString(RECEIVERHEADPIC) : "";
			receiverTag = jo.has(RECEIVERTAG) ? jo.getString(RECEIVERTAG) : "";
			receiverSex = jo.has(RECEIVERSEX)? jo.getString(RECEIVERSEX) : "";
			receiverConstellation = jo.has(RECEIVERCONSTELLATION)? jo.getString(RECEIVERCONSTELLATION) : "";
			
			senderId = jo.getString(SENDERID);
			senderName = jo.getString(SENDERNAME);
			senderHeadPic = jo.getString(SENDERHEADPIC);
			senderLat = jo.has(SENDERLAT) ? jo.getString(SENDERLAT) : "";
			senderLng = jo.has(SENDERLNG) ? jo.getString(SENDERLNG) : "";
			senderAddr = jo.has(SENDERADDR) ? jo.getString(SENDERADDR) : "";
			senderIp = jo.has(SENDERIP) ? jo.getString(SENDERIP) : "";
			senderTag = jo.getString(SENDERTAG);
			senderSex = jo.getString(SENDERSEX);
			senderConstellation = jo.has(SENDERCONSTELLATION) ? jo.getString(SENDERCONSTELLATION) : "";
			msgType = jo.getString(MSGTYPE);
			// A "message" entry that is present but not a JSON array makes getJSONArray throw, so
			// msg stays null rather than empty.
			msg = jo.has(MESSAGE) ? parseMsgList(jo.getJSONArray(MESSAGE))
					: new Message[0];
		}
		catch (Exception e)
		{
		}
		
	}
	
	/**
	 * Builds one Message per array element and also stores the array in the msg field before
	 * returning it. A JSONException while reading an element leaves null at that index and the
	 * loop continues: for [{...}, 5, {...}] the result has length 3, with index 1 null. Null or
	 * empty input returns a new empty array.
	 */
	private Message[] parseMsgList(JSONArray jarr)
	{
		if (jarr != null && jarr.length() > 0)
		{
			msg = new Message[jarr.length()];
			for (int i = 0, len = jarr.length(); i < len; i++)
			{
				try
				{
					msg[i] = new Message(jarr.getJSONObject(i));
				}
				catch (JSONException e)
				{
				}
			}
			return msg;
		}
		else
			return new Message[0];
	}

	public String getReceiverId()
	{
		return receiverId;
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
	public String getReceiverHeadPic()
	{
		return receiverHeadPic;
	}
	public void setReceiverHeadPic(String receiverHeadPic)
	{
		this.receiverHeadPic = receiverHeadPic;
	}
	public String getReceiverTag()
	{
		return receiverTag;
	}
	public void setReceiverTag(String receiverTag)
	{
		this.receiverTag = receiverTag;
	}
	public String getReceiverSex()
	{
		return receiverSex;
	}
	public void setReceiverSex(String receiverSex)
	{
		this.receiverSex = receiverSex;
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
	public String getSenderHeadPic()
	{
		return senderHeadPic;
	}
	public void setSenderHeadPic(String senderHeadPic)
	{
		this.senderHeadPic = senderHeadPic;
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
	public String getSenderTag()
	{
		return senderTag;
	}
	public void setSenderTag(String senderTag)
	{
		this.senderTag = senderTag;
	}
	public String getSenderSex()
	{
		return senderSex;
	}
	public void setSenderSex(String senderSex)
	{
		this.senderSex = senderSex;
	}
	public String getMsgType()
	{
		return msgType;
	}
	public void setMsgType(String msgType)
	{
		this.msgType = msgType;
	}
	/**
	 * Returns the stored array itself, so callers may receive null slots or a null array, as
	 * described for the msg field.
	 */
	public Message[] getMsg()
	{
		return msg;
	}
	public void setMsg(Message[] msg)
	{
		this.msg = msg;
	}

	public String getReceiverConstellation() {
		return receiverConstellation;
	}

	public void setReceiverConstellation(String receiverConstellation) {
		this.receiverConstellation = receiverConstellation;
	}

	public String getSenderConstellation() {
		return senderConstellation;
	}

	public void setSenderConstellation(String senderConstellation) {
		this.senderConstellation = senderConstellation;
	}

	
}
