// Stand-in for the two fields of Room's performSuspending frame that its compiled code both reads as set and clears to null.
package unnamed;

public abstract class TransactionFrameFields {
    public RoomDb db;
    public Action1 block;
}
