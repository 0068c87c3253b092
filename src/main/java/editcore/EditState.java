package editcore;

/**
 * How the split home opens its editor next: "add" for a new note, "view" for a stored one.
 */
public class EditState {
    public String action = "add";
}
