/*
 * Declares the server parameters a mediation adapter takes: "label" and "class_name" are required,
 * and "parameter" is optional and defaults to null.
 */
package unnamed;

import com.google.ads.mediation.MediationServerParameters;

public final class ParameterDescriptor extends MediationServerParameters {

  @MediationServerParameters.Parameter(name = "label", required = true)
  public String label;

  @MediationServerParameters.Parameter(name = "class_name", required = true)
  public String className;

  @MediationServerParameters.Parameter(name = "parameter", required = false)
  public String parameter = null;
}
