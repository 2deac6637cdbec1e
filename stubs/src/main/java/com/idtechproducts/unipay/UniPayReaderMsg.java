/*
 * Stand-in for the UniPay reader's SDK, which no registry serves: the messages that UniPayReader
 * sends its owner.
 */
package com.idtechproducts.unipay;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface UniPayReaderMsg {
	public void onReceiveMsgToConnect();
	public void onReceiveMsgConnected();
	public void onReceiveMsgDisconnected();
	public void onReceiveMsgTimeout(String msg);
	public void onReceiveMsgToSwipeCard();
	public void onReceiveMsgProcessingCardData();
	public void onReceiveMsgCardData(byte flagTrack, byte[] data);
	public void onReceiveMsgCommandResult(int cmd, byte[] data);
	public void onReceiveMsgSDCardDFailed(String msg);
	public void onReceiveMsgAutoConfigProgress(int progress);
	public void onReceiveMsgAutoConfigProgress(int profileIndex, double bestRight, String bestWrongBytes);
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);
	public void onReceiveMsgFailureInfo(int index, String message);
	public boolean getUserGrant(int msgType, String msg);
}
