/*
 * Gives empty bodies to the UniPayReaderMsg methods, so a subclass such as the one in UniPay
 * overrides only the messages it needs. The one method with a non-empty default, getUserGrant,
 * returns true and so grants every request, while the UniPay subclass overrides it to grant only
 * type 1.
 */
package com.tallemex.audioswipe;

import IDTech.MSR.XMLManager.StructConfigParameters;

import com.idtechproducts.unipay.UniPayReaderMsg;

public abstract class UniPayReaderMsgAdapter implements UniPayReaderMsg {
	public void onReceiveMsgToConnect() {}
	public void onReceiveMsgConnected() {}
	public void onReceiveMsgDisconnected() {}
	public void onReceiveMsgTimeout(String msg) {}
	public void onReceiveMsgToSwipeCard() {}
	public void onReceiveMsgProcessingCardData() {}
	public void onReceiveMsgCardData(byte flagTrack, byte[] data) {}
	public void onReceiveMsgCommandResult(int cmd, byte[] data) {}
	public void onReceiveMsgSDCardDFailed(String msg) {}
	public void onReceiveMsgAutoConfigProgress(int progress) {}
	public void onReceiveMsgAutoConfigProgress(int profileIndex, double bestRight, String bestWrongBytes) {}
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {}
	public void onReceiveMsgFailureInfo(int index, String message) {}
	public boolean getUserGrant(int msgType, String msg) {return true;}
}
