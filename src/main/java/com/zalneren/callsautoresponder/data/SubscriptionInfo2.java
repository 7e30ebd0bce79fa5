/*
 * Holder for one subscription entry: an id, a name, an offer text, the subscribe and unsubscribe
 * keywords and a reply text. StatusMessageBuilder appends its offer text to status replies.
 */
package com.zalneren.callsautoresponder.data;

public class SubscriptionInfo2 {

	private int id;
	private String name;
	private String subscribeOffer;
	private String subscribeKeywords;
	private String unsubscribeKeywords;
	private String subscribeReplay;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubscribeOffer() {
		return subscribeOffer;
	}

	public void setSubscribeOffer(String subscribeOffer) {
		this.subscribeOffer = subscribeOffer;
	}

	public String getSubscribeKeywords() {
		return subscribeKeywords;
	}

	public void setSubscribeKeywords(String subscribeKeywords) {
		this.subscribeKeywords = subscribeKeywords;
	}

	public String getUnsubscribeKeywords() {
		return unsubscribeKeywords;
	}

	public void setUnsubscribeKeywords(String unsubscribeKeywords) {
		this.unsubscribeKeywords = unsubscribeKeywords;
	}

	public String getSubscribeReplay() {
		return subscribeReplay;
	}

	public void setSubscribeReplay(String subscribeReplay) {
		this.subscribeReplay = subscribeReplay;
	}

	/**
	 * Returns just the name, which may be null; describe lists every field instead.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Builds one line with each field as label and value, in declaration order, with unset strings
	 * printed as null.
	 */
	public String describe(){
		StringBuilder sb = new StringBuilder();
		sb.append("Status");
		sb.append(" ");
		sb.append("_id :");
		sb.append(id);
		sb.append(" ");
		sb.append("name:");
		sb.append(name);
		sb.append(" ");
		sb.append("subscribe_offer=");
		sb.append(subscribeOffer);
		sb.append(" ");
		sb.append("subscribe_keywords=");
		sb.append(subscribeKeywords);
		sb.append(" ");
		sb.append("unsubscribe_keywords=");
		sb.append(unsubscribeKeywords);
		sb.append(" ");
		sb.append("subscribe_replay=");
		sb.append(subscribeReplay);
		return sb.toString();
	}

}
