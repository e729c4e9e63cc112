/*
 * Defines the protobuf-nano messages for the transport layer. DataPacket is the core record and
 * embeds SubField as field 10. DataPacketInner, DataPacketRequest and DataPacketListResponse wrap
 * one or many DataPackets together with session, sequence or result data. Every message follows
 * the same cycle: the constructor calls clear() to set defaults, writeTo and computeSerializedSize
 * walk the fields in the same order with the same skip rules, and mergeFrom reads tags until the
 * end of input. DataPacket and SubField also offer small builders that fill one instance in place.
 */
package cn.velnonia.data.trans;

/**
 * 数据包
 * 
 * 把所有数据包定义在一个文件中
 * 
 */
public interface Packet {

	public static final class DataPacket extends com.google.protobuf.nano.MessageNano {
		/**
		 * One zero-length array shared by every caller of emptyArray(); volatile makes the
		 * instance written inside the lock visible to threads that read it without locking.
		 */
		private static volatile DataPacket[] _emptyArray;

		/**
		 * Uses double-checked creation: the second null test inside the lock stops two threads
		 * that both saw null from each making an array, so at most one is ever stored.
		 */
		public static DataPacket[] emptyArray() {
			// Lazily initializes the empty array
			if (_emptyArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (_emptyArray == null) {
						_emptyArray = new DataPacket[0];
					}
				}
			}
			return _emptyArray;
		}

		public int type;
		public int flow;
		public int pack;
		public int packIndex;
		public int cmdCode;
		public int randomNum;
		// 原始sessionId
		public String originId;
		// 目标SessionId,
		public String targetId;
		// 消息创建时间
		public int msgTime;
		public SubField subField;

		/**
		 * Going through clear() means a new packet starts with "" for both ids rather than null,
		 * zero for every int and no subField.
		 */
		public DataPacket() {
			clear();
		}

		public DataPacket clear() {
			type = 0;
			flow = 0;
			pack = 0;
			packIndex = 0;
			cmdCode = 0;
			randomNum = 0;
			originId = "";
			targetId = "";
			msgTime = 0;
			subField = null;
			// Marks the size cached by the nano base class as stale, so the next size query
			// recomputes it instead of reporting the size of the old field values.
			cachedSize = -1;
			return this;
		}

		/**
		 * type, flow, pack, cmdCode, originId, targetId and msgTime are written even at zero or
		 * "", so a zero type still costs two bytes (tag then 0). packIndex, randomNum and subField
		 * are left out at their defaults.
		 */
		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
				throws java.io.IOException {
			// optional int32 type = 1;
			output.writeInt32(1, this.type);
			// optional int32 flow = 2;
			output.writeInt32(2, this.flow);
			// optional int32 pack = 3;
			output.writeInt32(3, this.pack);
			// optional int32 packIndex = 4;
			if (this.packIndex != 0) {
				output.writeInt32(4, this.packIndex);
			}
			// optional sint32 cmdCode = 5;
			output.writeSInt32(5, this.cmdCode);
			// randomNum is field 6, plain int32, written only when non-zero; computeSerializedSize
			// uses the same test, and the two must stay in step.
			if (this.randomNum != 0) {
				output.writeInt32(6, this.randomNum);
			}
			// optional string originId = 7;
			output.writeString(7, this.originId);
			// optional string targetId = 8;
			output.writeString(8, this.targetId);
			// optional fixed32 msgTime = 9;
			output.writeFixed32(9, this.msgTime);
			// Field 10 is written as a length-prefixed nested message; a null subField means the
			// field is absent.
			if (this.subField != null) {
				output.writeMessage(10, this.subField);
			}
			// Runs last, after the numbered fields, so this message's own fields keep ascending
			// field order on the wire.
			super.writeTo(output);
		}

		/**
		 * Must mirror writeTo exactly, because when this packet is nested the size is used as its
		 * length prefix, and a mismatch corrupts the enclosing message. For example, type = 5 adds
		 * computeInt32Size(1, 5) = 1 tag byte + 1 value byte = 2.
		 */
		@Override
		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// optional int32 type = 1;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1,
					this.type);
			// optional int32 flow = 2;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(2,
					this.flow);
			// optional int32 pack = 3;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3,
					this.pack);
			// optional int32 packIndex = 4;
			if (this.packIndex != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(4,
						this.packIndex);
			}
			// optional sint32 cmdCode = 5;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeSInt32Size(5,
					this.cmdCode);
			if (this.randomNum != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(6,
						this.randomNum);
			}
			// optional string originId = 7;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(7,
					this.originId);
			// optional string targetId = 8;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(8,
					this.targetId);
			// optional fixed32 msgTime = 9;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeFixed32Size(9,
					this.msgTime);
			if (this.subField != null) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(10,
						this.subField);
			}
			return size;
		}

		/**
		 * Merges into the current values instead of clearing them first: a field seen twice keeps
		 * its last value, and a second field-10 record is merged into the existing subField.
		 */
		@Override
		public DataPacket mergeFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					// readTag gives 0 at the end of the input, or at the limit that readMessage
					// sets for a nested message, which ends this message.
					case 0:
						return this;
					default: {
						// Unknown tags are skipped so newer senders can add fields; if the call
						// returns false, parsing stops and keeps what was read.
						if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					// Each case label is fieldNumber * 8 + wire type. For example, 8 is field 1 as
					// a varint and 58 is field 7 as length-delimited (7 * 8 + 2).
					case 8: {
						this.type = input.readInt32();
						break;
					}
					case 16: {
						this.flow = input.readInt32();
						break;
					}
					case 24: {
						this.pack = input.readInt32();
						break;
					}
					case 32: {
						this.packIndex = input.readInt32();
						break;
					}
					case 40: {
						// sint32 uses zigzag coding, so -1 arrives as 1 and small negative command
						// codes take one byte instead of ten.
						this.cmdCode = input.readSInt32();
						break;
					}
					case 48: {
						this.randomNum = input.readInt32();
						break;
					}
					case 58: {
						this.originId = input.readString();
						break;
					}
					case 66: {
						this.targetId = input.readString();
						break;
					}
					// Tag 77 is field 9 with wire type 5 (9 * 8 + 5). fixed32 always has four
					// value bytes, so msgTime costs five bytes with its tag whatever its value.
					case 77: {
						this.msgTime = input.readFixed32();
						break;
					}
					case 82: {
						// The existing instance is reused, so data from an earlier parse or merge
						// is combined with the new record, not replaced.
						if (this.subField == null) {
							this.subField = new SubField();
						}
						input.readMessage(this.subField);
						break;
					}
				}
			}
		}

		/**
		 * Starts from a fresh packet, so nothing carries over. Malformed bytes raise
		 * InvalidProtocolBufferNanoException.
		 */
		public static DataPacket parseFrom(byte[] data)
				throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
			return com.google.protobuf.nano.MessageNano.mergeFrom(new DataPacket(), data);
		}

		public static DataPacket parseFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			// Reads until readTag returns 0 on this stream, so the stream should hold exactly one
			// message or be limited to it.
			return new DataPacket().mergeFrom(input);
		}

		/** The builder form that packets sent through MarsSendProxy are written in. */
		public static Builder newBuilder() {
			return new Builder();
		}

		/**
		 * Every setter writes straight into one DataPacket, and build() returns that same
		 * instance. Setter calls made after build() therefore still change the packet already
		 * handed out. No setter exists for packIndex, so built packets keep 0 and omit field 4.
		 */
		public static final class Builder {
			private final DataPacket packet = new DataPacket();

			public Builder setType(int value) { packet.type = value; return this; }
			public Builder setFlow(int value) { packet.flow = value; return this; }
			public Builder setPack(int value) { packet.pack = value; return this; }
			public Builder setCmdCode(int value) { packet.cmdCode = value; return this; }
			public Builder setRandomNum(int value) { packet.randomNum = value; return this; }
			public Builder setOriginId(String value) { packet.originId = value; return this; }
			public Builder setTargetId(String value) { packet.targetId = value; return this; }
			public Builder setMsgTime(int value) { packet.msgTime = value; return this; }
			/**
			 * Stores the instance held by the given SubField builder, so later changes through
			 * that builder show up in this packet.
			 */
			public Builder setSubField(SubField.Builder value) { packet.subField = value.build(); return this; }
			public DataPacket build() { return packet; }
		}
	}

	/**
	 * Wraps one DataPacket as field 4 with seq, sessionID and targetId. All three of those scalars
	 * are written even at 0 or "".
	 */
	public static final class DataPacketInner extends com.google.protobuf.nano.MessageNano {
		private static volatile DataPacketInner[] _emptyArray;

		public static DataPacketInner[] emptyArray() {
			// Lazily initializes the empty array
			if (_emptyArray == null) {
				// Same once-only lazy creation as in DataPacket.emptyArray().
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (_emptyArray == null) {
						_emptyArray = new DataPacketInner[0];
					}
				}
			}
			return _emptyArray;
		}

		// sessionId
		public String sessionID;
		// 目标SessionId,
		public String targetId;
		public DataPacket message;
		public int seq;

		public DataPacketInner() {
			clear();
		}

		public DataPacketInner clear() {
			seq = 0;
			sessionID = "";
			targetId = "";
			message = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
				throws java.io.IOException {
			// optional int32 seq = 1;
			output.writeInt32(1, this.seq);
			// sessionID is field 2, a string that is always written; case 18 in mergeFrom (2 * 8 +
			// 2) reads it back.
			output.writeString(2, this.sessionID);
			// optional string targetId = 3;
			output.writeString(3, this.targetId);
			if (this.message != null) {
				output.writeMessage(4, this.message);
			}
			super.writeTo(output);
		}

		@Override
		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// optional int32 seq = 1;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1,
					this.seq);
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2,
					this.sessionID);
			// optional string targetID = 3;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3,
					this.targetId);
			if (this.message != null) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(4,
						this.message);
			}
			return size;
		}

		@Override
		public DataPacketInner mergeFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 8: {
						this.seq = input.readInt32();
						break;
					}
					case 18: {
						this.sessionID = input.readString();
						break;
					}
					case 26: {
						this.targetId = input.readString();
						break;
					}
					// Tag 34 is field 4 length-delimited. An existing message is reused, so
					// repeated records merge into one DataPacket.
					case 34: {
						if (this.message == null) {
							this.message = new DataPacket();
						}
						input.readMessage(this.message);
						break;
					}
				}
			}
		}

		public static DataPacketInner parseFrom(byte[] data)
				throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
			return com.google.protobuf.nano.MessageNano.mergeFrom(new DataPacketInner(), data);
		}

		public static DataPacketInner parseFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			return new DataPacketInner().mergeFrom(input);
		}
	}

	/**
	 * 服务端返回消息
	 */
	public static final class DataPacketListResponse extends com.google.protobuf.nano.MessageNano {
		private static volatile DataPacketListResponse[] _emptyArray;

		public static DataPacketListResponse[] emptyArray() {
			// Lazily initializes the empty array
			if (_emptyArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (_emptyArray == null) {
						_emptyArray = new DataPacketListResponse[0];
					}
				}
			}
			return _emptyArray;
		}

		public String result;
		public String reason;
		/**
		 * Defaults to the shared array from DataPacket.emptyArray() rather than null, so callers
		 * can take its length right after clear(). mergeFrom builds a new array rather than
		 * writing into the shared one.
		 */
		public DataPacket[] list;

		public DataPacketListResponse() {
			clear();
		}

		public DataPacketListResponse clear() {
			result = "";
			reason = "";
			list = DataPacket.emptyArray();
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(
				com.google.protobuf.nano.CodedOutputByteBufferNano output)
				throws java.io.IOException {
			// optional string result = 1;
			output.writeString(1, this.result);
			// result is always written, but reason only when non-empty, so an empty reason and a
			// missing one read back the same.
			if (!this.reason.equals("")) {
				output.writeString(2, this.reason);
			}
			// Each non-null element becomes its own field-3 record. Null slots are dropped, so a
			// decoded list can be shorter than the one written.
			if (this.list != null && this.list.length > 0) {
				for (int i = 0; i < this.list.length; i++) {
					DataPacket element = this.list[i];
					if (element != null) {
						output.writeMessage(3, element);
					}
				}
			}
			super.writeTo(output);
		}

		@Override
		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// optional string result = 1;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1,
					this.result);
			if (!this.reason.equals("")) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2,
						this.reason);
			}
			if (this.list != null && this.list.length > 0) {
				for (int i = 0; i < this.list.length; i++) {
					DataPacket element = this.list[i];
					if (element != null) {
						size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(3,
								element);
					}
				}
			}
			return size;
		}

		@Override
		public DataPacketListResponse mergeFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						this.result = input.readString();
						break;
					}
					case 18: {
						this.reason = input.readString();
						break;
					}
					case 26: {
						// Counts how many field-3 records follow back to back, then rewinds. The
						// new array is the old length plus that count, with old entries copied
						// first, so later runs append. For example, 2 existing packets and a run
						// of 3 give an array of 5, and slots 2 to 4 are parsed.
						int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(
								input, 26);
						int i = this.list == null ? 0 : this.list.length;
						DataPacket[] newArray = new DataPacket[i + arrayLength];
						if (i != 0) {
							java.lang.System.arraycopy(this.list, 0, newArray, 0, i);
						}
						for (; i < newArray.length - 1; i++) {
							newArray[i] = new DataPacket();
							input.readMessage(newArray[i]);
							// Consumes the tag of the next record in the run, which the count
							// above already showed to be another tag 26.
							input.readTag();
						}
						// Last one without readTag.
						newArray[i] = new DataPacket();
						// The last element is read without readTag, so the outer loop's readTag
						// picks up whatever tag follows the run.
						input.readMessage(newArray[i]);
						this.list = newArray;
						break;
					}
				}
			}
		}

		public static DataPacketListResponse parseFrom(byte[] data)
				throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
			return com.google.protobuf.nano.MessageNano.mergeFrom(new DataPacketListResponse(),
					data);
		}

		public static DataPacketListResponse parseFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			return new DataPacketListResponse().mergeFrom(input);
		}
	}

	/**
	 * 服务端和客户端进行数据交互DataPacket
	 */
	public static final class DataPacketRequest extends com.google.protobuf.nano.MessageNano {
		private static volatile DataPacketRequest[] _emptyArray;

		public static DataPacketRequest[] emptyArray() {
			// Lazily initializes the empty array
			if (_emptyArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (_emptyArray == null) {
						_emptyArray = new DataPacketRequest[0];
					}
				}
			}
			return _emptyArray;
		}

		/**
		 * session is field 1 and always written. dp is field 2 and written only when non-null; in
		 * mergeFrom a second dp record merges into the first.
		 */
		public String session;
		public DataPacket dp;

		public DataPacketRequest() {
			clear();
		}

		public DataPacketRequest clear() {
			session = "";
			dp = null;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(
				com.google.protobuf.nano.CodedOutputByteBufferNano output)
				throws java.io.IOException {
			// optional string session = 1;
			output.writeString(1, this.session);
			if (this.dp != null) {
				output.writeMessage(2, this.dp);
			}
			super.writeTo(output);
		}

		@Override
		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			// optional string session = 1;
			size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1,
					this.session);
			if (this.dp != null) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2,
						this.dp);
			}
			return size;
		}

		@Override
		public DataPacketRequest mergeFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						this.session = input.readString();
						break;
					}
					case 18: {
						if (this.dp == null) {
							this.dp = new DataPacket();
						}
						input.readMessage(this.dp);
						break;
					}
				}
			}
		}

		public static DataPacketRequest parseFrom(byte[] data)
				throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
			return com.google.protobuf.nano.MessageNano.mergeFrom(new DataPacketRequest(), data);
		}

		public static DataPacketRequest parseFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			return new DataPacketRequest().mergeFrom(input);
		}
	}

	/**
	 * Every scalar and string is written only when it differs from its default, so a cleared
	 * SubField serializes to zero bytes. A reader cannot tell 0 or "" from absent.
	 */
	public static final class SubField extends com.google.protobuf.nano.MessageNano {
		private static volatile SubField[] _emptyArray;

		public static SubField[] emptyArray() {
			// Lazily initializes the empty array
			if (_emptyArray == null) {
				synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
					if (_emptyArray == null) {
						_emptyArray = new SubField[0];
					}
				}
			}
			return _emptyArray;
		}

		public int seq;
		public int subType;
		public int font;
		public int size;
		public String typeFace;
		public int color;
		public String name;
		public String[] fields;

		public SubField() {
			clear();
		}

		public SubField clear() {
			seq = 0;
			subType = 0;
			font = 0;
			size = 0;
			typeFace = "";
			color = 0;
			name = "";
			fields = com.google.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
			cachedSize = -1;
			return this;
		}

		@Override
		public void writeTo(
				com.google.protobuf.nano.CodedOutputByteBufferNano output)
				throws java.io.IOException {
			if (this.seq != 0) {
				output.writeInt32(1, this.seq);
			}
			if (this.subType != 0) {
				output.writeInt32(2, this.subType);
			}
			if (this.font != 0) {
				output.writeInt32(3, this.font);
			}
			if (this.size != 0) {
				output.writeInt32(4, this.size);
			}
			if (!this.typeFace.equals("")) {
				output.writeString(5, this.typeFace);
			}
			if (this.color != 0) {
				output.writeInt32(6, this.color);
			}
			if (!this.name.equals("")) {
				output.writeString(7, this.name);
			}
			// fields is repeated string field 8: each non-null entry is its own record, and nulls
			// are dropped.
			if (this.fields != null && this.fields.length > 0) {
				for (int i = 0; i < this.fields.length; i++) {
					String element = this.fields[i];
					if (element != null) {
						output.writeString(8, element);
					}
				}
			}
			super.writeTo(output);
		}

		@Override
		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if (this.seq != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1,
						this.seq);
			}
			if (this.subType != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(2,
						this.subType);
			}
			if (this.font != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3,
						this.font);
			}
			if (this.size != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(4,
						this.size);
			}
			if (!this.typeFace.equals("")) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5,
						this.typeFace);
			}
			if (this.color != 0) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(6,
						this.color);
			}
			if (!this.name.equals("")) {
				size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(7,
						this.name);
			}
			if (this.fields != null && this.fields.length > 0) {
				// Each non-null string costs its length varint plus UTF-8 bytes from
				// computeStringSizeNoTag, plus one tag byte, since tag 66 fits in a single varint
				// byte. For example, {"ab", null} gives dataSize 3 and dataCount 1, so 4 bytes are
				// added.
				int dataCount = 0;
				int dataSize = 0;
				for (int i = 0; i < this.fields.length; i++) {
					String element = this.fields[i];
					if (element != null) {
						dataCount++;
						dataSize += com.google.protobuf.nano.CodedOutputByteBufferNano
								.computeStringSizeNoTag(element);
					}
				}
				size += dataSize;
				size += 1 * dataCount;
			}
			return size;
		}

		@Override
		public SubField mergeFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			while (true) {
				int tag = input.readTag();
				switch (tag) {
					case 0:
						return this;
					default: {
						if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
						break;
					}
					case 8: {
						this.seq = input.readInt32();
						break;
					}
					case 16: {
						this.subType = input.readInt32();
						break;
					}
					case 24: {
						this.font = input.readInt32();
						break;
					}
					case 32: {
						this.size = input.readInt32();
						break;
					}
					case 42: {
						this.typeFace = input.readString();
						break;
					}
					case 48: {
						this.color = input.readInt32();
						break;
					}
					case 58: {
						this.name = input.readString();
						break;
					}
					case 66: {
						// Same append-by-run logic as list in DataPacketListResponse, reading
						// strings in place of messages.
						int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(
								input, 66);
						int i = this.fields == null ? 0 : this.fields.length;
						String[] newArray = new String[i + arrayLength];
						if (i != 0) {
							java.lang.System.arraycopy(this.fields, 0, newArray, 0, i);
						}
						for (; i < newArray.length - 1; i++) {
							newArray[i] = input.readString();
							input.readTag();
						}
						// Last one without readTag.
						newArray[i] = input.readString();
						this.fields = newArray;
						break;
					}
				}
			}
		}

		public static SubField parseFrom(byte[] data)
				throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
			return com.google.protobuf.nano.MessageNano.mergeFrom(new SubField(), data);
		}

		public static SubField parseFrom(
				com.google.protobuf.nano.CodedInputByteBufferNano input)
				throws java.io.IOException {
			return new SubField().mergeFrom(input);
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		/**
		 * Fills one SubField in place, and build() returns that instance itself. Only subType,
		 * name and fields have setters.
		 */
		public static final class Builder {
			private final SubField subField = new SubField();

			public Builder setSubType(int value) { subField.subType = value; return this; }
			public Builder setName(String value) { subField.name = value; return this; }
			public Builder addFields(String value) {
				// Grows the array by one on each call. The first call copies from the shared
				// EMPTY_STRING_ARRAY into a new array, leaving the shared one unchanged.
				subField.fields = java.util.Arrays.copyOf(subField.fields, subField.fields.length + 1);
				subField.fields[subField.fields.length - 1] = value;
				return this;
			}
			public SubField build() { return subField; }
		}
	}
}
