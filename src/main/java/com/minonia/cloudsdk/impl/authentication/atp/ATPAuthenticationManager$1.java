package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * Keeps only a reference to the owning manager.
 */
class ATPAuthenticationManager$1
  implements LcidChangeListener
{
  final ATPAuthenticationManager manager;

  ATPAuthenticationManager$1(ATPAuthenticationManager manager)
  {
    this.manager = manager;
  }
}
