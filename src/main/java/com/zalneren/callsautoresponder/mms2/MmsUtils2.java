/*
 * Builds the encoded bytes of an MMS send request for a stored message. buildPdu fills the SendReq
 * headers and delegates the body to createPduBody. createPduBody loads the message's attachments
 * from the database and reads each file into memory. addBodyParts turns them into parts and totals
 * their sizes, and addSmilPart prepends a SMIL layout when there are several attachments.
 * Attachments that cannot be read are skipped, so the body may hold fewer parts than the database
 * lists.
 */
package com.zalneren.callsautoresponder.mms2;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.mms.dom.smil.parser.SmilXmlSerializer;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.SmilHelper;
import com.google.android.mms.InvalidHeaderValueException;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.zalneren.callsautoresponder.data.Attachment;
import com.zalneren.callsautoresponder.db.DbHandler;
import com.zalneren.callsautoresponder.files.FileUtils;
import com.zalneren.callsautoresponder.files.FlagHolder;
import com.zalneren.callsautoresponder.files.IntHolder;
import com.zalneren.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MmsUtils2 {

	public byte[] buildPdu(Context context, int messageId, String recipients) {
		Logger.debug("MMSUtils", "buildPdu messageId=" + messageId + " recipients=" + recipients);
		SendReq req = new SendReq();
		FlagHolder useSmilHolder = new FlagHolder();
		IntHolder messageSizeHolder = new IntHolder(0);
		// getPhoneNumber declares SecurityException, which is not caught here and leaves buildPdu.
		// A null or empty number just leaves the From header unset.
		String lineNumber = getPhoneNumber(context);

		if (!TextUtils.isEmpty(lineNumber)) {
			req.setFrom(new EncodedStringValue(lineNumber));
		}
		// To
		String[] recipientsArray = recipients.split(" ");
		// Recipients are split on single spaces, so "111 222" gives two addresses. If
		// encodeStrings returns null, no To header is set.
		EncodedStringValue[] encodedNumbers = EncodedStringValue.encodeStrings(recipientsArray);
		if (encodedNumbers != null) {
			req.setTo(encodedNumbers);
		}
		// Date
		req.setDate(System.currentTimeMillis() / 1000);
		// Body
		PduBody pduBody = new PduBody();
		createPduBody(context, messageId, pduBody, useSmilHolder, messageSizeHolder);

		// The size header is the attachment byte total from addBodyParts; the SMIL part, if one
		// was added, is not counted.
		req.setBody(pduBody);
		// Message size
		req.setMessageSize(messageSizeHolder.value);
		// Message class
		req.setMessageClass(PduHeaders.MESSAGE_CLASS_PERSONAL_STR.getBytes());
		// Expiry
		req.setExpiry(DateUtils.WEEK_IN_MILLIS / 1000);
		try {
			// Priority
			req.setPriority(PduHeaders.PRIORITY_NORMAL);
			// Delivery report
			req.setDeliveryReport(PduHeaders.VALUE_NO);
			// Read report
			req.setReadReport(PduHeaders.VALUE_NO);
		} catch (InvalidHeaderValueException e) {
			// Swallow it. This should never happen as we are setting constant
			// values above.
		}
		return new PduComposer(context, req).make();
	}

	/**
	 * The two holders act as out-parameters: afterwards one holds the total attachment bytes and
	 * the other whether a SMIL part was added.
	 */
	private void createPduBody(Context context, int messageId, PduBody pduBody, FlagHolder useSmilHolder,
			IntHolder messageSizeHolder) {
		Logger.debug("MMSUtils", "createMMSPduBody. messageId=" + messageId);
		List<Attachment> atts = DbHandler.getInstance(context).getAttachmentTable().getAttachments(messageId);
		ArrayList<MmsAttachment> allAttachments = new ArrayList<MmsAttachment>();
		Logger.debug("MMSUtils", "createMMSPduBody. Check for attachemnt. atts.size=" + atts.size());
		// Index of the attachment already retried after OutOfMemoryError; -1 means none yet.
		int retried = -1;
		for (int i = 0; i < atts.size(); i++) {
			Logger.debug("MMSUtils", "createMMSPduBody. Adding parts patrs-ArrayList " + i + "1:");
			try {
				MmsAttachment mmsAtt = new MmsAttachment(this);
				Attachment att = atts.get(i);
				String uriString = att.getUrl();
				Uri uri = Uri.parse(uriString);
				if (Logger.DEBUG)
					Logger.debug("MMSUtils", "add to pdu body next attachment : " + uriString);
				File attF = new File(uri.getPath());
				mmsAtt.fileName = att.getPath();
				if (mmsAtt.fileName == null) {
					mmsAtt.fileName = uriString.substring(uriString.lastIndexOf(File.separator) + 1);
				}
				mmsAtt.uri = Uri.fromFile(attF);
				mmsAtt.data = readFileBytes(attF);
				mmsAtt.mimeType = Attachment.getMimeTypeForExtension(FileUtils.getFileExtension(uriString));
				allAttachments.add(mmsAtt);
				if (Logger.DEBUG)
					Logger.debug("MMSUtils", "att part Name:" + mmsAtt.fileName + " mimetype:" + mmsAtt.mimeType
							+ " uri:" + mmsAtt.uri.toString());
			} catch (OutOfMemoryError e) {
				// retry the same attachment once after freeing memory, then skip it
				System.gc();
				// Example: a first OutOfMemoryError at i = 2 sets retried to 2 and steps i back to
				// 1, so the loop increment returns to 2. A second failure at 2 leaves i alone and
				// moves on to 3.
				if (retried != i) {
					retried = i;
					i--;
				}
			} catch (IOException e) {
				// A missing or unreadable file makes readFileBytes throw, which drops only that
				// attachment.
				if (Logger.DEBUG)
					Logger.debug("MMSUtils", "createMMSPduBody exception", e);
			}
		}
		for (int i = 0; i < pduBody.getPartsNum(); i++) {
			PduPart np = pduBody.getPart(i);
			if (Logger.DEBUG)
				Logger.debug("MMSUtils", "next part index " + i + " Filename " + new String(np.getFilename()));
		}
		messageSizeHolder.value = addBodyParts(allAttachments, pduBody);
		if (Logger.DEBUG)
			Logger.debug("MMSUtils", "createMMSPduBody. Attachments count :" + allAttachments.size());
		// A single attachment gets no SMIL part, and useSmilHolder is left unchanged.
		if (allAttachments.size() > 1) {
			useSmilHolder.value = addSmilPart(context, pduBody, messageSizeHolder);
		}
	}

	/**
	 * Builds a slideshow model from the parts already in the body and serializes its SMIL
	 * document. It inserts that at index 0 so the document comes before the media parts. Returns
	 * false and leaves the body as it was when no document results or MmsException is thrown.
	 */
	private static boolean addSmilPart(Context context, PduBody pb, IntHolder messageSizeHolder) {
		if (Logger.DEBUG)
			Logger.debug("MMSUtils", "addSmilPart. Adding SMIL part to MMS message ");
		boolean useSmil = false;
		try {
			SlideshowModel slideShow = SlideshowModel.createFromPduBody(context, pb);
			org.w3c.dom.smil.SMILDocument smilDoc = SmilHelper.getDocument(slideShow);
			if (smilDoc != null) {
				java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
				SmilXmlSerializer.serialize(smilDoc, stream);
				byte[] data = stream.toByteArray();
				PduPart part = new PduPart();
				part.setCharset(CharacterSets.UTF_8);
				part.setName("SMILDocument.smil".getBytes());
				part.setContentType("application/smil".getBytes());
				part.setData(data);
				pb.addPart(0, part);
				useSmil = true;
				if (Logger.DEBUG)
					Logger.debug("MMSUtils", "SMILDocument: " + smilDoc.toString());
			}
		} catch (MmsException e) {
			if (Logger.DEBUG)
				Logger.debug("addSmilPart", "creating a SMIL document for an MMS message failed - ", e);
		}
		return useSmil;
	}

	/**
	 * Each attachment becomes one part with its name, MIME type, bytes and, when present, its file
	 * URI. The return value is the sum of the data lengths, so parts of 1000 and 2500 bytes give
	 * 3500.
	 */
	private static int addBodyParts(ArrayList<MmsAttachment> attachments, PduBody pb) {
		int totalMMSSize = 0;
		for (MmsAttachment attach : attachments) {
			PduPart part = new PduPart();
			part.setCharset(CharacterSets.UTF_8);
			part.setName(attach.fileName.getBytes());
			part.setContentType(attach.mimeType.getBytes());
			try {
				part.setData(attach.data);
			} catch (OutOfMemoryError e) {
				if (Logger.DEBUG)
					Logger.debug("MMSUtils", "addBodyParts. out of memory err before GC ", e);
				System.gc();
				part.setData(attach.data);
			}
			if (attach.uri != null) {
				part.setDataUri(attach.uri);
			}
			pb.addPart(part);
			if (Logger.DEBUG)
				Logger.debug("MMSUtils", "totalMMSSize:" + totalMMSSize + " part.Data.length:" + attach.data.length);
			totalMMSSize += attach.data.length;

			if (Logger.DEBUG)
				Logger.debug("MMSUtils", "totalMMSSize:" + totalMMSSize);
		}
		return totalMMSSize;
	}

	/**
	 * Reads the file into a new array sized by available() and returns it. A missing file leaves
	 * result null and ends in IOException, which createPduBody catches to skip that attachment.
	 */
	private static byte[] readFileBytes(File file) throws IOException {
		byte[] result = null;
		if (file.exists()) {
			BufferedInputStream br = null;
			FileInputStream fs = null;
			try {
				try {
					fs = new FileInputStream(file);
					br = new BufferedInputStream(fs);
				} catch (OutOfMemoryError err) {
					System.gc();
					fs = new FileInputStream(file);
					br = new BufferedInputStream(fs);
				}
			} catch (Throwable t) {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {

					}
				}
				throw t;
			}
			try {
				result = new byte[br.available()];
				try {
					br.read(result);
				} catch (IOException e) {

				}
			} catch (IOException e) {

			} finally {
				try {
					fs.close();
				} catch (IOException e) {

				}
				try {
					br.close();
				} catch (IOException e) {

				}
			}
		} else {
			if (Logger.DEBUG)
				Logger.debug("MMSUtils", "File " + file.getAbsolutePath() + " don't exist.");
		}
		if (result == null)
			throw new IOException("getFileDataBytes: Error getting the file data. file = " + file.getName());
		return result;
	}

	/**
	 * The line number can be null or empty when the SIM does not provide one.
	 */
	private static String getPhoneNumber(Context context) throws SecurityException {
		TelephonyManager telephonyManager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}
}
