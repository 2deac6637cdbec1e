/*
 * Stand-in for the UniPay reader's SDK, which no registry serves: a reader's audio profile, which
 * the stand-in reader never reports.
 */
package IDTech.MSR.XMLManager;

public class StructConfigParameters {
}
