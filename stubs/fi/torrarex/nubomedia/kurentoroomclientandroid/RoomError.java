/* Stand-in for the Kurento room client (NUBOMEDIA kurento-room Android client, renamed to fi.torrarex), which no registry here serves: rooms are kept in this process, media is not carried. */
package fi.torrarex.nubomedia.kurentoroomclientandroid;

public class RoomError {
    private final String message;

    public RoomError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
