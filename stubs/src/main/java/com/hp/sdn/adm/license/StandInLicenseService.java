// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

import com.hp.sdn.license.AppLicense;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The controller's licence service with no licence server behind it: it keeps the registered
 * products and refuses every licence key.
 */
public class StandInLicenseService implements LicenseService {

    private final String installId = UUID.randomUUID().toString();
    private final Map<Short, LicenseProduct> products = new ConcurrentHashMap<>();

    @Override
    public String installId() {
        return installId;
    }

    @Override
    public void registerProduct(LicenseProduct product) {
        if (products.putIfAbsent(product.id(), product) != null) {
            throw new InvalidLicenseProductException("Product already registered: " + product.id());
        }
    }

    @Override
    public void unRegisterProduct(LicenseProduct product) {
        if (!products.remove(product.id(), product)) {
            throw new InvalidLicenseProductException("Product not registered: " + product.id());
        }
    }

    @Override
    public AppLicense addLicense(String key, String user) {
        throw new IllegalArgumentException("License key refused");
    }

    /** The registered product of that id, or null. */
    public LicenseProduct product(short id) {
        return products.get(id);
    }
}
