/*
 * Reads a transit card over an IsoDep connection as soon as it is constructed. loadRecords
 * connects, selects the application, extracts the card number and parses the transaction history
 * into TransactionRecord objects, then closes the connection. transceive turns hex command text
 * into bytes and the reply back into lowercase hex, and each step accepts only a reply ending in
 * the 9100 status. On failure errorMessage is set and the connection is closed; getCardNumber
 * repeats the whole load while no number has been read.
 */
package transit;

import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 交通卡部分 读交通卡交易记录
 */
public final class CardRecordReader
{
	// 一条交易明细的长度（十六进制字符数）
	final static int TRANSACTION_RECORD_LENGTH = 32;
	
	// 读取的交通卡接口
	private IsoDep isoDep;
	// 错误消息
	private String errorMessage;
	// 卡唯一标识
	private String cardNumber;
	// 查询得到的交易明细
	private ArrayList records;
	
	/**
	 * @param Perinterface 连接到卡的接口
	 */
	public CardRecordReader(IsoDep Perinterface) 
	{
		this.isoDep = Perinterface;
		this.errorMessage = null;
		this.cardNumber = null;
		this.records = new ArrayList();
		
		loadRecords();
	}
	
	/**
	 * 发送指令并接受回应
	 * @param commandText 十六进制指令文本
	 */
	private String transceive(String commandText) 
	{
		byte[] response = null;
		
		String hexString = "0123456789ABCDEF";
		
		try 
		{
			byte[] command = null;
			
			if (commandText != null && !commandText.equals("")) 
			{
				// Spaces are removed and letters uppercased because the lookup table holds only
				// uppercase digits; "905a" becomes the bytes 0x90 and 0x5A.
				commandText = commandText.replace(" ", "");
				commandText = commandText.toUpperCase(Locale.ENGLISH);
				
				int len = commandText.length() / 2;
				char[] hexCMD = commandText.toCharArray();
				command = new byte[len];
				
				for (int i = 0; i < len; i++) 
				{
					int p = 2 * i;
					command[i] = (byte) (hexString.indexOf(hexCMD[p]) << 4| hexString.indexOf(hexCMD[p + 1]));
				}
			}
			
			response = isoDep.transceive(command);
			
		} catch (IOException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
		}
		
		StringBuilder sb = new StringBuilder("");
		
		if (response != null && response.length > 0) 
		{
			for (int i = 0; i < response.length; i++) {
				// Masking with 0xFF avoids sign extension, and a single digit gets a leading zero
				// so that every byte becomes exactly two characters.
				String str = Integer.toHexString(response[i] & 0xFF);
				
				if (str.length() < 2)
					sb.append(0);
				sb.append(str);
			}
			
			return sb.toString();
		}
		
		return null;
	}
	
	/**
	 * 关闭与卡的连接
	 */
	private void closeQuietly()
	{
		try {
			isoDep.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 读取交通卡交易记录
	 */
	private boolean loadRecords() 
	{
		String code;
		
		if (!isoDep.isConnected()) {
			try {
				isoDep.connect();
			} catch (Exception e) {
				errorMessage = "读卡失败";
				return false;
			}
		}
		
		code = transceive("905a 0000 03 010000 00");
		if (code == null || !code.endsWith("9100")) {
			errorMessage = "选择应用失败";
			closeQuietly();
			return false;
		}
		
		code = transceive("90bd 0000 07 0f 000000 000000 00");
		if (code == null || !code.endsWith("9100") || code.length() < 10) {
			errorMessage = "读取卡号失败";
			closeQuietly();
			return false;
		}
		
		// Takes characters 50 to 61, which are bytes 25 to 30 of the reply.
		cardNumber = code.substring(25 * 2, 31 * 2);
		
		// Reads three blocks, placing index 6, 3 and 0 into the command as 060000, 030000 and
		// 000000.
		for (int index = 6; index >= 0; index -= 3) {
			String recordString = transceive("90bb 0000 07 04 0" + index + "0000 030000 00");
			
			if (recordString == null || !recordString.endsWith("9100")) {
				errorMessage = "读取交易明细文件失败";
				closeQuietly();
				return false;
			}
			
			// The strict less-than leaves out the trailing four-character status: a 100-character
			// reply yields records at positions 0, 32 and 64 only.
			for (int i = 0; i + TRANSACTION_RECORD_LENGTH < recordString.length(); i += TRANSACTION_RECORD_LENGTH) {
				TransactionRecord record = new TransactionRecord(recordString.substring(i, i + TRANSACTION_RECORD_LENGTH));
				records.add(record);
			}
		}
		
		try {
			isoDep.close();
		} catch (Exception e) {
			return true;
		}
		
		return true;
	}
	
	/**
	 * 获取 cardNumber
	 */
	public final String getCardNumber()
	{
		if (cardNumber == null) {
			loadRecords();
		}
		
		return cardNumber;
	}
}
