/*
 * Parses one 32-character hex transaction entry into public fields at fixed character offsets,
 * labels it by its type code, and converts its time and amount.
 */
package transit;

import java.util.Date;

public final class TransactionRecord {
	
	public String header;
	
	public String deviceId;
	
	public String typeCode;
	
	public String typeName;
	
	public String sequence;
	
	public String status;
	
	public Date   time;
	
	public Integer  amount;
	
	final public String toString() {
		return "NJTranscationDetail : " + header + " " + deviceId + " " + typeCode + " " + time.toString() + " " + amount.toString() + " " + sequence + " " + status;
	}
	
	public TransactionRecord(String recordStr) {
		
		 header = recordStr.substring(0, 4);
		 deviceId = recordStr.substring(4, 4+8);
		 typeCode = recordStr.substring(0x14, 0x14+2).toLowerCase();
		 typeName = "小额消费";
		 if (typeCode.equals("02") || typeCode.equals("0b") || typeCode.equals("11") || typeCode.equals("00"))
			 typeName = "地铁";
		 if (typeCode.equals("01"))
			 typeName = "公交";
		 sequence = recordStr.substring(0x1c, 0x1c+2);
		 status = recordStr.substring(0x1e, 0x1e+2);
		 
		 String timeStr = recordStr.substring(0xc, 0xc+8);
		 String amountStr = recordStr.substring(0x16, 0x16+6);
		 
		 // The constant is subtracted from the raw seconds for every type except 0b, 11 and 00,
		 // before the value is converted to milliseconds.
		 Long tz = (long) ((!typeCode.equals("0b") && !typeCode.equals("11") && !typeCode.equals("00")) ? 0x7080 : 0);
		 Long t = Long.valueOf(timeStr, 16) - tz;
		 t *= 1000;
		 time = new Date(t);
		 
		 // The three amount bytes are little-endian, so "e80300" is reordered to "0003e8", which
		 // gives 1000.
		 amount = Integer.valueOf(amountStr.substring(4, 4+2) + amountStr.substring(2, 2+2) + amountStr.substring(0, 2) , 16);
	}
}
