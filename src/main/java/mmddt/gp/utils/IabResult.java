/*
 * Holds a response code and its message; success means code 0 exactly, so any other code,
 * IABHELPER_ERROR included, is a failure.
 */
package mmddt.gp.utils;

/**
 * A billing response code (0 is OK) and what it means.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;
	
	public IabResult(int response, String message){
		mResponse = response;
		mMessage = message;
	}
	
	public boolean isSuccess(){
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
	
	public boolean isFailure(){
		return !isSuccess();
	}
	
	@Override
	public String toString(){
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
