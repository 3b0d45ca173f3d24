package androidx.databinding;

/**
 * No instance binding adapters exist, so the component declares no getters.
 */
public interface DataBindingComponent {
}
