package model;

import java.io.Serializable;

/**
 * The settings ARActivity is started with (extra "jp.obnotia.vamp.ar.ARConfigurationKey"); the
 * viewer needs one to be present and reads nothing from it.
 */
public final class ArConfiguration implements Serializable {
}
