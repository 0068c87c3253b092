package androidx.databinding;

/**
 * The component the data binding mappers receive. The data binding compiler gives it a getter
 * for each class holding instance binding adapters; this app's bindings use none, so it has no
 * members.
 */
public interface DataBindingComponent {
}
