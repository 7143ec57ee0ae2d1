/*
 * Section whose title names a database folder. The title starts with either a type label from the
 * folder's family and flag followed by " : ", or a caller-given type followed by a space.
 * getPathUntilSystem then appends the parent's path.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.db.DBFolder;

public class ExpDBFolderHeader extends ExpSection {
  DBFolder _dbFolder;
  String _type = null;

  public ExpDBFolderHeader(final DBFolder dbFolder) {
    _dbFolder = dbFolder;
  }

  public ExpDBFolderHeader(final DBFolder dbFolder, final String type) {
    _dbFolder = dbFolder;
    _type = type;
  }

  @Override
  public String getTitle() {
    final StringBuilder title = new StringBuilder();
    if (_type == null) {
      String type = DBFolderResources.getTypeModel(_dbFolder.getFamily(), _dbFolder.getFamilyFlag());
      title.append(type).append(" : ");
    }
    else {
      title.append(_type).append(" ");
    }
    _dbFolder.getParent().getPathUntilSystem(title);
    return title.toString();
  }
}
