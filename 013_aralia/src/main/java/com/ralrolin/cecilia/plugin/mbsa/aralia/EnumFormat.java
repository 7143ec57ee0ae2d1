/*
 * Lists the two output file formats Aralia can write. Each constant pairs a resource key for its
 * display label, a file-type description and an extension. toString gives the localized label
 * shown in combo boxes, while getCode gives the constant name used when writing output.
 * getFileFilter lazily builds one filter per constant and reuses it on later calls.
 */
package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DefaultFileFilter;

import java.io.File;

/** Enumération codant le format du fichier d'ARALIA. */
enum EnumFormat {
  Aralia("DLG_FORMAT_TXT", ResMsgCore.getString("FILE_TYPE_TXT"), ".txt"), //
  XML("DLG_FORMAT_XML", ResMsgCore.getString("FILE_TYPE_XML"), ".xml");

  String _key, _desc, _ext;

  DefaultFileFilter _filter;

  private EnumFormat(String key, String desc, String ext) {
    _key = key;
    _desc = desc;
    _ext = ext;
  }

  @Override
  public String toString() {
    // Localized label, so combo boxes holding these constants display translated text.
    return ResAralia.getString(_key);
  }

  public String getCode() {
    // Enum.toString returns the constant name, e.g. "Aralia" or "XML", which is independent of the
    // locale.
    return super.toString();
  }

  /** Retourne le filtre des extensions de fichiers liés au format. */
  public DefaultFileFilter getFileFilter() {
    // The filter is created on first use and cached on the constant itself.
    if (_filter == null) {
      _filter = new DefaultFileFilter() {
        @Override
        public boolean accept(File f) {
          // Lowercasing the name lets "RESULT.TXT" match ".txt". Directories are accepted so the
          // user can navigate through them in a file chooser.
          String fname = f.getName().toLowerCase();
          return fname.endsWith(EnumFormat.this._ext) || f.isDirectory();
        }

        @Override
        public String getDescription() {
          return EnumFormat.this._desc;
        }

        @Override
        public String getDefaultExtension() {
          return EnumFormat.this._ext;
        }
      };
    }
    return _filter;
  }
}
