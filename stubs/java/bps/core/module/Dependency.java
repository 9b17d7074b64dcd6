package bps.core.module;

/**
 * Platform stand-in: a module's dependency on another module; the stand-in checks none.
 */
public class Dependency {
}
