package app.common.ui;

/** A field of a profile screen. */
public interface FieldView {
}
