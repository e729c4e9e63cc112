/*
 * Reads a transit card through a tag's IsoDep connection and obtains its offline balance with a
 * server's help; the constructor runs the whole read at once. readCard selects the application,
 * reads the card number and collects the transaction history across 91AF continuation replies. It
 * then gathers card data through ApduProtocol into params and asks the server at onlineHost for a
 * command whose card reply carries the balance. queryOnlineBalance reuses tagId and params from
 * that read, so it depends on readCard having reached the params step. Callers read results and
 * failures through the getters, and success is true only when the full sequence finished.
 */
package transit;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import cardsdk.nfc.transit.apdu.ApduProtocol;
import cardsdk.nfc.transit.apdu.ApduSender;
import cardsdk.nfc.transit.online.OnlineServiceClient;
import cardutil.core.data.ApduResult;
import cardutil.core.data.HexUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 交通卡读卡、在线查询客户端类
 */
public final class TransitCardReader 
{
	// 一条交易明细的长度（十六进制字符数）
	final static int TRANSACTION_RECORD_LENGTH = 32;
	
	// 判断返回值是否成功
	private static boolean isOkStatus(String sw) {
		// Checks only the last four characters, so whatever data precedes the status does not
		// affect the result.
		return sw.endsWith("9000") || sw.endsWith("9100") || sw.endsWith("91AF");
	}
	
	IsoDep isoDep;
	
	private boolean success = false;
	
	/**
	 * The constructor copies this value to the shared OnlineServiceClient.timeout before any
	 * caller can change it, so the value copied is always 30.
	 */
	public int timeout = 30;
	
	// 在线服务地址（设置，指向本机）
	public static String onlineHost = "127.0.0.1";
	
	private String errorMessage;
	
	// 卡唯一标识
	private String cardNumber;
	
	// tagId
	private String tagId;
	
	// 查询得到的交易明细
	private ArrayList records;
	
	// 卡面值
	private Double balance;
	
	// 是否连接服务器调用
	boolean online = false;
	// 服务器请求参数
	private HashMap params;
	
	/**
	 * @param tag 读到的NFC标签
	 */
	public TransitCardReader(Tag tag) 
	{
		OnlineServiceClient.timeout = timeout;
		
		// -0.01 means no balance has been read, and the value stays so whenever readCard stops
		// before the server reply is parsed.
		balance = -0.01;
		
		isoDep = IsoDep.get(tag);
		
		tagId = HexUtil.toHexString(tag.getId());
		
		online=true;
		
		records = new ArrayList();
		
		// 开始发送读取数据的指令
		readCard();
	}
	
	/**
	 * 读取交通卡交易记录
	 */
	private void readCard() 
	{
		try 
		{
			String sw;
			success = false;
			
			isoDep.connect();
			
			ApduSender sender = new ApduSender(isoDep);
			
			sender.select("D2760000850100");
			sw = sender.send("905a 0000 03 010000 00");
			if (!isOkStatus(sw)) {
				errorMessage = "选择应用失败";
				return;
			}
			
			// 卡号
			sw = sender.send("90bd 0000 07 0f 000000 000000 00");
			if (!isOkStatus(sw) || sw.length() < 10) {
				errorMessage = "读取卡号失败";
				return;
			}
			cardNumber = sw.substring(25*2, 31*2);
			
			sw = sender.send("90bb 0000 07 04 000000 000000 00");
			
			boolean done = false;
			StringBuilder recordBuilder =new StringBuilder();
			
			// 91AF 表示还有后续数据，继续读取
			do {
			
				if (sw.endsWith("9000") || sw.endsWith("9100") || sw.endsWith("91AF")) {
					// The last four characters, which hold the status word, are stripped so that
					// only record data accumulates.
					recordBuilder.append(sw.substring(0, sw.length()-4));
				}
				
				if (sw.endsWith("91AF")) {
					sw = sender.send("90AF 0000 00");
					continue;
				}
				
				// Any other status ends the loop without appending that reply.
				done = true;
			} while (!done);
			
			records = new ArrayList();
			String recordsText = recordBuilder.toString();
			for (int i=0; i+TRANSACTION_RECORD_LENGTH<=recordsText.length(); i+=TRANSACTION_RECORD_LENGTH) 
			{
				String record = recordsText.substring(i, i+TRANSACTION_RECORD_LENGTH);
				// Inserting at index 0 reverses the chunk order: chunks A then B give the list [B,
				// A].
				records.add(0, new TransactionRecord(record));
			}
			
			ApduProtocol apduProtocol = new ApduProtocol(sender);
			
			ApduResult result = apduProtocol.readCardInfo();
			
			if (result.isError()) {
				errorMessage = result.getErrorMessage() ;
				return ;
			}
			
			// Entries 0 to 3 become the request parameters, and entry 4 is passed to requestKey
			// below.
			ArrayList commandResults = (ArrayList) result.getData().get("apduResult");
			
			params = new HashMap();
			params.put("F05", (String)commandResults.get(0));
			params.put("F15", (String)commandResults.get(1));
			params.put("F14", (String)commandResults.get(2));
			params.put("F01", (String)commandResults.get(3));
			params.put("KA", "0");
			
			if (!online)
			{
				success=true;
				return;
			}
			
			// 连接服务器
			OnlineServiceClient client=OnlineServiceClient.getInstance();
			client.setHost(onlineHost);
			boolean debugMode = OnlineServiceClient.debugMode;
			boolean ok = client.connect();
			
			if (ok) {
				
				String command = client.requestKey(tagId, (String)commandResults.get(4), params);
				if (command == null) {
					errorMessage = "获取消费密钥认证指令失败";
					return;
				}
				
				// 余额查询
				
				ArrayList commands = new ArrayList();
				commands.add(command);

				result = apduProtocol.sendCommands(commands);
				
				if (result.isError()) {
					errorMessage = "执行余额查询指令失败. " +  result.getErrorMessage() ;
					return;
				}
				
				ArrayList commandResults2 = (ArrayList) result.getData().get("apduResult");
				
				String replyCode = (String)commandResults2.get(1);

				if (!(replyCode.endsWith("9100") || replyCode.endsWith("9000"))) {
					errorMessage = "读取脱机余额失败";
					return;
				}
				
				int amount = ApduProtocol.parseHex((String)commandResults2.get(1));
				
				if (amount < 0 || amount >= 1000000) {
					errorMessage = "读取脱机余额失败";
					return;
				}
				
				// The card reports cents, so 1234 becomes 12.34; values outside 0 to 999999 were
				// rejected above.
				balance = amount/100.0;
				
				int tranNum = ApduProtocol.parseHex((String)commandResults2.get(2));
				
				String.format("卡片余额：%.02f\t交易计数器: %d", amount/100.0, tranNum);
				
				// 关闭资源
				isoDep.close();
				client.close();

				success = true;
			} else {
				errorMessage = "连接服务器失败";
			}

			return;

		} catch (Exception e) {
			errorMessage = "查询过程中发生异常: " + e.getMessage() + "(" + e.toString() + ")";
		} finally {
			try {
				// Runs on every path, including the early returns, and ignores errors from
				// closing.
				isoDep.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 查询在线余额
	 */
	public final int queryOnlineBalance(String commandPrefix) 
	{
		// Negative codes separate a failed connection or exception (-9999) from a server error
		// (-9998); any other return value is the server's accountBalance.
		final int ERROR_CONNECTIONERROR = -9999;
		
		final int ERROR_QUERYFAILED = -9998;
		
		errorMessage = null;
		
		try {
			// 连接服务器
			OnlineServiceClient client = OnlineServiceClient.getInstance();

			client.setHost(onlineHost);
			boolean debugMode = OnlineServiceClient.debugMode;
			
			if (!client.connect()) {
				errorMessage = "连接服务器失败";
				return ERROR_CONNECTIONERROR;
			}
			
			// 余额查询
			ApduResult result = client.queryBalance(tagId, params, commandPrefix);
			
			if (result.isError()) {
				errorMessage = String.format("获取在线账户余额时发生错误，服务器返回错误编码：%d", result.getStatusCode());
				return ERROR_QUERYFAILED;
			}
			
			return (Integer) result.getData().get("accountBalance");
			
		} catch (IOException e) {
			errorMessage = String.format("获取在线账户余额与服务器通讯时发生异常 [%s]", e.getLocalizedMessage());
		}
		
		return ERROR_CONNECTIONERROR;
	}
	
	/**
	 * 获取读卡是否成功
	 */
	public final boolean getSuccess()
	{
		return success;
	}
	
	/**
	 * 获取失败消息
	 */
	public final String getErrorMessage()
	{
		return errorMessage;
	}
	
	/**
	 * 获取所有的记录
	 */
	public final ArrayList getRecords()
	{
		return records;
	}
	
	/**
	 * 获取卡号 
	 */
	public final String getCardNumber()
	{
		return cardNumber;
	}
	
	/**
	 * 获取卡面额
	 */
	public final Double getBalance()
	{
		return balance;
	}
}
