/* Stand-in for the Kurento room client (NUBOMEDIA kurento-room Android client, renamed to fi.torrarex), which no registry here serves: rooms are kept in this process, media is not carried. */
package fi.torrarex.nubomedia.kurentoroomclientandroid;

public interface RoomListener {
    void onRoomOpen();

    void onRoomResponse(RoomResponse response);

    void onRoomNotification(RoomNotification notification);

    void onRoomError(RoomError error);
}
