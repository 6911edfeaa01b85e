package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController$OperationManager;

public class OsgPDStorageController$OsgOperationManager extends DvPDStorageController$OperationManager
{
  /**
   * Typed reference used by OsgTransferOperation to reach the factory and the HTTP helper.
   */
  final OsgPDStorageController controller;

  protected OsgPDStorageController$OsgOperationManager(OsgPDStorageController controller)
  {
    super(controller);
    this.controller = controller;
  }
}
