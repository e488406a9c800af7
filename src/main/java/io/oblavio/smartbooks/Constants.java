/*
 * Shared mod identifier, display name and one static SLF4J logger for the whole program.
 */
package io.oblavio.smartbooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Constants {
    public static final String MOD_ID = "smartbooks";
    public static final String MOD_NAME = "Smart Books";

    /**
     * The logger is named after MOD_NAME, not after this class.
     */
    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);
}
