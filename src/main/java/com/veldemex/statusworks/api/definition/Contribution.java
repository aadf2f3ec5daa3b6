package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/**
 * What a definition contributes to an attribute or a contribution type.
 *
 * <p>Operation and form are kept as the plain text they were given, alongside the resolved value
 * when the text names one this API knows.
 */
public final class Contribution {

  private final boolean attribute;
  private final String target;
  @Nullable private final AttributeOperation operation;
  private final String operationText;
  @Nullable private final ValueForm form;
  private final String formText;
  private final double value;

  private Contribution(
      boolean attribute, String target, String operationText, String formText, double value) {
    this.attribute = attribute;
    this.target = target;
    this.operationText = operationText;
    // The enum is always resolved from the text, so an unknown operation leaves operation() null
    // while operationText() keeps the text as given.
    this.operation = AttributeOperation.fromText(operationText);
    this.formText = formText;
    this.form = ValueForm.fromText(formText);
    this.value = value;
  }

  public static Contribution attribute(
      String attributeId, AttributeOperation operation, ValueForm form, double value) {
    // Known values are stored through their text form, so both attribute factories build the same
    // state.
    return new Contribution(true, attributeId, operation.text(), form.text(), value);
  }

  public static Contribution attribute(
      String attributeId, String operation, String form, double value) {
    return new Contribution(true, attributeId, operation, form, value);
  }

  public static Contribution type(String typeId, ValueForm form, double value) {
    // Type contributions always record ADD; only the form varies between them.
    return new Contribution(
        false, typeId, AttributeOperation.ADD.text(), form.text(), value);
  }

  public static Contribution type(String typeId, String form, double value) {
    return new Contribution(false, typeId, AttributeOperation.ADD.text(), form, value);
  }

  /** Whether the target is an attribute id rather than a contribution type id. */
  public boolean isAttribute() {
    return attribute;
  }

  /** The targeted attribute or contribution type id. */
  public String target() {
    return target;
  }

  /** The operation, when it is one this API knows. */
  @Nullable
  public AttributeOperation operation() {
    return operation;
  }

  /** The operation exactly as it was named — {@link #operation()} is this, resolved. */
  public String operationText() {
    return operationText;
  }

  /** The value form, when it is one this API knows. Types always add; this is what varies. */
  @Nullable
  public ValueForm form() {
    return form;
  }

  /** The form exactly as it was named — {@link #form()} is this, resolved. */
  public String formText() {
    return formText;
  }

  public double value() {
    return value;
  }

  @Override
  public String toString() {
    // Type contributions leave out the operation, since it is always add.
    return (attribute ? "attribute " + target + " " + operationText : "type " + target)
        + " " + formText + " " + value;
  }
}
