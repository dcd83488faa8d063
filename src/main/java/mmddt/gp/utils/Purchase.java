/*
 * The constructor parses the JSON once, taking productId as the sku and purchaseToken as the token
 * and keeping the raw text and the signature as given; bad JSON or a missing field throws
 * JSONException, which IabHelper turns into an IABHELPER_ERROR result.
 */
package mmddt.gp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: its JSON and the signature of that JSON.
 */
public class Purchase {
	private String mSku;
	private String mToken;
	private String mOriginalJson;
	private String mSignature;
	
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}
	
	public String getSku(){ return mSku; }
	public String getToken(){ return mToken; }
	public String getOriginalJson(){ return mOriginalJson; }
	public String getSignature(){ return mSignature; }
	
	@Override
	public String toString(){
		return "PurchaseInfo:" + mOriginalJson;
	}
}
