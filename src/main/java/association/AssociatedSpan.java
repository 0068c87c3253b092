package association;

/**
 * A span of text linked to moments of a record (a timestamp link): the association info it
 * carries (record names and times), or null when it is linked to none.
 */
public interface AssociatedSpan {

    String getRecordAssociationInfo();
}
