/*
 * Gathers split DataPackets into groups keyed by packIndex / 10000. addPacket queues each piece
 * and records the expected count and a sync sequence, isOK tells when a group holds that many
 * pieces, and getPacketList hands out and forgets the group. Both maps are concurrent, and groups
 * are created with putIfAbsent so several threads can add at once.
 */
package cn.velnonia.data.trans;

import cn.velnonia.data.trans.Packet.DataPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PacketCollector {

	/**
	 * Group id to its pieces in arrival order; duplicates are kept and counted.
	 */
	public ConcurrentHashMap<Integer, ConcurrentLinkedQueue<DataPacket>> packListMap = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<DataPacket>>();
	/**
	 * Group id to a small map holding "packetTotal" and "maxSyncSeq".
	 */
	public ConcurrentHashMap<Integer, ConcurrentHashMap<String, Integer>> packInfoMap = new ConcurrentHashMap<Integer, ConcurrentHashMap<String, Integer>>();

	public void addPacket(DataPacket p) {
		// For example, packIndex 30005 files under group 3, and if pack == 3 the expected total
		// becomes 30005 % 10000 = 5.
		Integer packId = p.packIndex / 10000;
		ConcurrentLinkedQueue<DataPacket> packetList = packListMap.get(packId);
		if (packetList == null) {
			ConcurrentLinkedQueue<DataPacket> created = new ConcurrentLinkedQueue<DataPacket>();
			// putIfAbsent returns the queue another thread stored first; only when it returns null
			// is the new queue the one in the map.
			packetList = packListMap.putIfAbsent(packId, created);
			if (packetList == null) {
				packetList = created;
			}
			packetList.add(p);
		} else {
			packetList.add(p);
		}

		ConcurrentHashMap<String, Integer> packetHash = null;
		Integer total = 0;
		// Only a piece with pack == 3 carries the count, so isOK stays false until such a piece
		// has arrived.
		if (p.pack == 3) {
			total = p.packIndex % 10000;
		}
		Integer maxSyncSeq = 0;
		if (p.randomNum > 0) {
			maxSyncSeq = p.randomNum;
		}

		packetHash = packInfoMap.get(packId);
		if (packetHash == null) {
			ConcurrentHashMap<String, Integer> created = new ConcurrentHashMap<String, Integer>();
			packetHash = packInfoMap.putIfAbsent(packId, created);
			if (packetHash == null) {
				packetHash = created;
			}
		}
		// Overwritten on every call, so the latest piece wins, including 0 when its randomNum is
		// not positive.
		packetHash.put("maxSyncSeq",maxSyncSeq);
		if (total != 0) {
			packetHash.put("packetTotal", total);
		}
	}

	public boolean isOK(Integer packId) {
		ConcurrentHashMap<String, Integer> packetHash = packInfoMap.get(packId);
		if (packetHash == null) {
			return false;
		}
		Integer packetTotal = packetHash.get("packetTotal");
		if (packetTotal == null) {
			return false;
		}
		ConcurrentLinkedQueue<DataPacket> list = packListMap.get(packId);

		if (list == null) {
			return false;
		}
		// packetTotal is unboxed for this compare, so it checks values. For example, a total of 5
		// with 5 queued pieces gives true.
		return packetTotal == list.size();
	}

	public int getMaxSyncSeq(Integer packId) {
		ConcurrentHashMap<String, Integer> packetHash = packInfoMap.get(packId);
		if (packetHash == null) {
			return 0;
		}
		return packetHash.get("maxSyncSeq");
	}

	/**
	 * Expects the group to exist, so call it once isOK is true. It returns a copy of the queue and
	 * removes the group from both maps so its id can start afresh.
	 */
	public List<DataPacket> getPacketList(Integer packId) {
		ConcurrentLinkedQueue<DataPacket> list = packListMap.get(packId);
		List<DataPacket> packetList = new ArrayList<DataPacket>();
		packetList.addAll(list);
		packListMap.remove(packId);
		packInfoMap.remove(packId);
		return packetList;
	}

}
