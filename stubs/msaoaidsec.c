/* Stand-in for the MSA OAID SDK's native library libmsaoaidsec.so: empty, so that
 * MdidAdapter.initLib() can load it here. The stand-in SDK in stubs/com/bun/miitmdid is Java only. */
int msaoaidsec_stub_loaded = 1;
