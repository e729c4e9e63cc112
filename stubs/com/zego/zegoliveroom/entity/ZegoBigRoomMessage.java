/* Stand-in for the Zego audio room SDK, which no registry here serves: rooms, users and custom commands kept in this process; no audio is carried. */
package com.zego.zegoliveroom.entity;

public class ZegoBigRoomMessage {
}
