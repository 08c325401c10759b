/*
 * Holds the result of one speech query as a mutable value object that Android can send between
 * processes as a Parcel. Producers fill it with chained setters, each of which returns this, and
 * consumers read it back through plain getters. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order with matching types, and CREATOR connects that
 * constructor to Android's unparceling. Most string fields start as "" and most string setters
 * ignore null. The parsedData field is not written to the Parcel, so a copy rebuilt from a Parcel
 * has it null.
 */
package com.samsung.voicecontroller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used to instantiate the result object of a speech query.
 * All the response data fields are accessed via getter methods of this class.
 * 
 */
public class SVResult implements Parcelable {

	private String ResponseType = "";

	/**
	 * Android finds this field by its name when it rebuilds instances. createFromParcel delegates
	 * to the Parcel constructor, and newArray returns an array of the requested size filled with
	 * nulls.
	 */
	public static final Parcelable.Creator<SVResult> CREATOR = new Parcelable.Creator<SVResult>() {
		public SVResult createFromParcel(Parcel in) {
			return new SVResult(in);
		}

		public SVResult[] newArray(int size) {
			return new SVResult[size];
		}
	};
	private String culture = "";
	
	public String getCulture() {
		return culture;
	}




	private String ActionName = "";
	private String ActionType = "";
	private String AgentName = "";
	private String SessionId = "";
	private String UtteranceId = "";
	public String getResponseType() {
		return ResponseType;
	}
	public String getActionName() {
		return ActionName;
	}
	public String getActionType() {
		return ActionType;
	}
	public String getAgentName() {
		return AgentName;
	}
	public String getSessionId() {
		return SessionId;
	}
	public String getUtteranceId() {
		return UtteranceId;
	}
	public String getUtterance() {
		return Utterance;
	}


	private String Utterance= "";
	/**
	 * These two fields have no "" default, unlike their neighbours, so their getters return null
	 * until a non-null value is set or read from a Parcel.
	 */
	private String DisplayText;
	private String SpokenText;
	public String getDisplayText() {
		return DisplayText;
	}
	public String getSpokenText() {
		return SpokenText;
	}
	public byte[] getServerTTSBuffer() {
		return ServerTTSBuffer;
	}
	private int ResultType;
	/**
	 * Stays null until setServerTTSBuffer receives a non-null array. The getter returns this
	 * stored array itself, not a copy.
	 */
	private byte[] ServerTTSBuffer = null;
	private String ResultCode = "";
	private String ResultMessage = "";
	private String UserID = "";
	private String ContextId = "";
	private String mJSONResponse = "";
	private String mResultData = "";
	private String driverRequestId = "";
	private String plmid = "";
	private boolean mIsLast;
	private String dataType = "";
	private boolean shldoverride;
	/**
	 * A result built with the no-arg constructor keeps 201 unless setRecognitionEngine changes it.
	 * The Parcel constructor always overwrites it with the value that was written.
	 */
	private int recognitionEngine = 201;
	private String confidenceScore = "";
	private String commandName = "";
	private String status = "";
	private String isFinalNluResult = "";

	private String ppError = "";
	private String ppErrStrng = "";
	public String getppError() {
		return ppError;
	}



	public String getppErrStrng() {
		return ppErrStrng;
	}


	private Bundle extraData;
	/**
	 * Only setParsedData assigns this field, and writeToParcel does not write it, so it exists
	 * only within the process that set it.
	 */
	private Object parsedData;
	private String itnValue = "";
	private int sdkResultCode;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, because a Parcel holds values
	 * by position, not by name. Adding, removing or reordering a field on one side only shifts
	 * every later read, and wrong values or types come back. readString returns null where null
	 * was written, so fields such as DisplayText can arrive null without passing through the
	 * setters' null checks.
	 */
	protected SVResult(Parcel in) {
		ResponseType = in.readString();
		culture = in.readString();
		ActionName = in.readString();
		ActionType = in.readString();
		AgentName = in.readString();
		SessionId = in.readString();
		UtteranceId = in.readString();
		Utterance =   in.readString();
		DisplayText = in.readString();
		SpokenText =  in.readString();
		// createByteArray gives null when writeByteArray was passed null, so an unset buffer stays
		// null on the receiving side.
		ServerTTSBuffer = in.createByteArray();
		ResultType = in.readInt();
		ResultCode = in.readString();
		ResultMessage = in.readString();
		UserID = in.readString();
		ContextId = in.readString();
		mJSONResponse = in.readString();
		mResultData = in.readString();
		driverRequestId = in.readString();
		plmid = in.readString();
		// Booleans are sent as one byte. Any non-zero byte reads back as true, matching the 1 or 0
		// that writeToParcel sends.
		mIsLast = in.readByte() != 0;
		dataType = in.readString();
		shldoverride = in.readByte() != 0;
		itnValue = in.readString();
		recognitionEngine = in.readInt();
		confidenceScore = in.readString();
		commandName = in.readString();
		status = in.readString();
		isFinalNluResult = in.readString();
		ppError = in.readString();
		ppErrStrng = in.readString();
		// Gives null when a null Bundle was written, so getBundleData can return null on the
		// receiving side.
		extraData  = in.readBundle();
		sdkResultCode  = in.readInt();
	}

	/** zero-arg constructor */
	public SVResult() {
	}

	public String getContextId() {
		return ContextId;
	}


	public int getResultType() {
		return ResultType;
	}

	
	public int getsdkResultCode() {
		return sdkResultCode;
	}
	
	public String getResultCode() {
		return ResultCode;
	}

	public String getResultMessage() {
		return ResultMessage;
	}

	public String getUserID() {
		return UserID;
	}




	public String getJSONData() {

		return mJSONResponse;
	}
	
	public String getResultData() {
		return mResultData;
	}

	public String getDriverRequestId() {
		return driverRequestId;
	}
	
	public String getPlmid() {
        return plmid;
    }

	public boolean getIsLast() {
		return mIsLast;
	}




	public String getDataType() {
		return dataType;
	}




	public boolean isShldoverride() {
		return shldoverride;
	}




	public String getItnValue() {
		return itnValue;
	}




	public int getRecognitionEngine() {
		return recognitionEngine;
	}
	
	public String getConfidenceScore() {
		return confidenceScore;
	}


	public String getCommandName() {
		return commandName;
	}

	public String getStatus() {
		return status;
	}
	public String getisFinalNluResult() {
		return isFinalNluResult;
	}




	public Bundle getBundleData() {

		return extraData;
	}

	/**
	 * Use this method in conjunction with {@link #setParsedData(Object)}
	 * 
	 * @return Object passed to {@link #setParsedData(Object)}
	 */
	public Object getParsedData() {

		return parsedData;
	}

	/**
	 * Most string setters follow this pattern: a null argument leaves the current value in place
	 * and the method still returns this. For example, setActionName("x").setActionName(null)
	 * leaves ActionName as "x".
	 */
	public SVResult setResponseType(String ResponseType) {
		if(ResponseType != null) {
			this.ResponseType = ResponseType;
		}
		return this;
	}

	public SVResult setCulture(String culture) {
		if(culture != null) {
			this.culture = culture;
		}
		return this;
	}
	public SVResult setActionName(String ActionName) {
		if(ActionName != null) {
			this.ActionName = ActionName;
		}
		return this;
	}

	public SVResult setActionType(String ActionType) {
		if(ActionType != null) {
			this.ActionType = ActionType;
		}
		return this;
	}

	public SVResult setAgentName(String AgentName) {
		if(AgentName != null) {
			this.AgentName = AgentName;
		}
		return this;
	}

	public SVResult setSessionId(String SessionId) {
		if(SessionId != null) {
			this.SessionId = SessionId;
		}
		return this;
	}

	public SVResult setUtteranceId(String UtteranceId) {
		if(UtteranceId != null) {
			this.UtteranceId = UtteranceId;
		}
		return this;
	}

	public SVResult setUtterance(String Utterance) {
		if(Utterance != null) {
			this.Utterance = Utterance;
		}
		return this;
	}

	public SVResult setDisplayText(String DisplayText) {
		if(DisplayText != null) {
			this.DisplayText = DisplayText;
		}
		return this;
	}
	public SVResult setSpokenText(String SpokenText) {
		if(SpokenText != null) {
			this.SpokenText = SpokenText;
		}
		return this;
	}

	/**
	 * Stores a clone, so later changes to the caller's array do not reach the stored buffer. A
	 * null argument keeps whatever buffer was already stored.
	 */
	public SVResult setServerTTSBuffer(byte[] ServerTTSBuffer) {
		if (ServerTTSBuffer != null) {
			this.ServerTTSBuffer = ServerTTSBuffer.clone();
		}
		return this;
	}
	public SVResult setResultType(int ResultType) {
		this.ResultType = ResultType;
		return this;
	}

	public SVResult setResultCode(String ResultCode) {
		if(ResultCode != null) {
			this.ResultCode = ResultCode;
		}
		return this;
	}

	public SVResult setResultMessage(String ResultMessage) {
		if(ResultMessage != null) {
			this.ResultMessage = ResultMessage;
		}
		return this;
	}

	public SVResult setUserID(String UserID) {
		if(UserID != null) {
			this.UserID = UserID;
		}
		return this;
	}

	public SVResult setContextId(String ContextId) {
		if(ContextId != null) {
			this.ContextId = ContextId;
		}
		return this;
	}

	public SVResult setJSONResponse(String mJSONResponse) {
		if (mJSONResponse != null) {
			this.mJSONResponse = mJSONResponse;
		}
		return this;
	}
	
	
	public SVResult setResultData(String mResultData) {
		if (mResultData != null) {
			this.mResultData = mResultData;
		}
		return this;
	}
	
	public SVResult setDriverRequestId(String driverRequestId) {
		if (driverRequestId != null) {
			this.driverRequestId = driverRequestId;
		}
		return this;
	}

	/**
	 * Unlike most setters, this one turns null into "" and stores it, so null clears an earlier
	 * value. For example, setPlmid("a") then setPlmid(null) leaves plmid as "".
	 */
	public SVResult setPlmid(String plmid) {
        if (plmid != null) {
        } else {
            plmid = "";
        }
        this.plmid = plmid;
        return this;
    }

	public SVResult setIsLast(boolean isLast) {
        this.mIsLast = isLast;
        return this;
    }

	public SVResult setDataType(String dataType) {
		if (dataType != null) {
			this.dataType = dataType;
		}
		return this;
	}

	public SVResult setShldoverride(boolean shldoverride) {
		
        this.shldoverride = shldoverride;
        return this;
    }

	public SVResult setItnValue(String itnValue) {
		if (itnValue != null) {
			this.itnValue = itnValue;
		}
		return this;
	}

	public SVResult setRecognitionEngine(int recognitionEngine) {
		this.recognitionEngine = recognitionEngine;
		return this;
	}

	public SVResult setCommandName(String commandName) {
		if (commandName != null) {
			this.commandName = commandName;
		}
		return this;
	}	
	
	public SVResult setStatus(String status) {
		if (status != null) {
			this.status = status;
		}
		return this;
	}
	/**
	 * Uses the same null-to-"" rule as setPlmid, so passing null resets the field to "" rather
	 * than keeping the old value.
	 */
	public SVResult setisFinalNluResult(String isFinalNluResult) {
        if (isFinalNluResult != null) {
        } else {
        	isFinalNluResult = "";
        }
        this.isFinalNluResult = isFinalNluResult;
        return this;
    }

	/**
	 * Also maps null to "" before storing, so null clears any earlier error value.
	 */
	public SVResult setppError(String ppError) {
		if (ppError != null){
		} else {
			ppError = "";
		}
		this.ppError = ppError;
		return this;
	}


	/**
	 * Same null-to-"" rule as setppError, so getppErrStrng never returns null after this setter
	 * runs.
	 */
	public SVResult setppErrStrng(String ppErrStrng) {
		if (ppErrStrng != null){
		} else {
			ppErrStrng = "";
		}
		this.ppErrStrng = ppErrStrng;
		return this;
	}
	public SVResult setConfidenceScore(String confidenceScore) {
	    if (confidenceScore != null) {
	        this.confidenceScore = confidenceScore;
	    }
	    return this;
	}
    /**
     * Stores the given reference as it is, with no copy and no null check. Passing null clears the
     * extra data, and changes made to the Bundle afterwards show through getBundleData.
     */
    public SVResult setBundleData(Bundle obj) {

		extraData = obj;

		return this;
	}

	/**
	 * Pass this object to set the parsed data. use {@link #getParsedData()} to
	 * retrieve parsed data in the listener
	 * 
	 * @param obj
	 *            - Object to be set
	 * @return this result
	 */
	public SVResult setParsedData(Object obj) {

		parsedData = obj;

		return this;
	}
	/**
	 * Stores any int as given, with no check against a set of codes.
	 */
	public SVResult setSdkResultCode(int resultCodeNetworkError) {
		 this.sdkResultCode = resultCodeNetworkError;
		return this;
	}
	@Override
	public int describeContents() {
		// Returning 0 tells Android that the written form carries no special objects such as file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ResponseType);
		dest.writeString(culture);
		dest.writeString(ActionName);
		dest.writeString(ActionType);
		dest.writeString(AgentName);
		dest.writeString(SessionId);
		dest.writeString(UtteranceId);
		dest.writeString(Utterance);
		dest.writeString(DisplayText);
		dest.writeString(SpokenText);
		dest.writeByteArray(ServerTTSBuffer);
		dest.writeInt(ResultType);
		dest.writeString(ResultCode);
		dest.writeString(ResultMessage);
		dest.writeString(UserID);
		dest.writeString(ContextId);
		dest.writeString(mJSONResponse);
		dest.writeString(mResultData);
		dest.writeString(driverRequestId);
		dest.writeString(plmid);
		// The boolean becomes 1 or 0 here because the Parcel stores it as a single byte.
		dest.writeByte( (byte) (mIsLast ? 1:0) );
		dest.writeString(dataType);
		dest.writeByte( (byte) (shldoverride ? 1:0) );
		dest.writeString(itnValue);
		dest.writeInt(recognitionEngine);
		dest.writeString(confidenceScore);
		dest.writeString(commandName);
		dest.writeString(status);
		dest.writeString(isFinalNluResult);
		dest.writeString(ppError);
		dest.writeString(ppErrStrng);
		// writeBundle accepts null, which is how an unset extraData reaches the reader as null.
		dest.writeBundle(extraData);
		dest.writeInt(sdkResultCode);
	}

}
