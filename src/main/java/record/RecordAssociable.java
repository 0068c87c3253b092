package record;

/**
 * A span that can be linked to moments of a record: its association info is read and written.
 */
public interface RecordAssociable {

    String getRecordAssociationInfo();

    void setRecordAssociationInfo(String recordInfo);
}
