/*
 * Turns three option enums into booleans; each flag is true only for ENABLED, VERBOSE or STRICT
 * respectively, and defaults() gives all three false.
 */
package com.apptimize;

class ConfigFlags
{
    final boolean enabled;
    final boolean verbose;
    final boolean strict;

    public ConfigFlags(EnabledOption enabled, VerboseOption verbose, StrictOption strict)
    {
        this.enabled = (enabled == EnabledOption.ENABLED);
        this.verbose = (verbose == VerboseOption.VERBOSE);
        this.strict = (strict == StrictOption.STRICT);
    }

    boolean isEnabled() { return enabled; }
    public static ConfigFlags defaults()
    {
        return new ConfigFlags(EnabledOption.DISABLED, VerboseOption.QUIET, StrictOption.LENIENT);
    }
}
