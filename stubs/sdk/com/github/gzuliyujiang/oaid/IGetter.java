// Stand-in for the OAID library's result callback (served only outside our registries).
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
