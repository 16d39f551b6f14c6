package unnamed;

public final class ParameterDescriptor extends AnnotatedModel {

  @AnnotatedModel.Property(name = "label", required = true)
  public String label;

  @AnnotatedModel.Property(name = "class_name", required = true)
  public String className;

  /**
   * label and class_name must be present. parameter may be absent and then stays null.
   */
  @AnnotatedModel.Property(name = "parameter", required = false)
  public String parameter = null;
}
