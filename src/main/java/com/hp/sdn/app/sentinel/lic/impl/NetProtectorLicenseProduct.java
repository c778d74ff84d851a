/*
 * Describes the licensed product to the controller's licensing framework: fixed product id, name
 * and prerequisite id, plus a single metric whose quantity is looked up through the
 * MetricQtyFinder passed in. The metric list is built once in the constructor and the same list
 * instance is returned on every call. License changes are reported to the listener given at
 * construction.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.adm.license.LicenseChangeListener;
import com.hp.sdn.adm.license.LicenseMetric;
import com.hp.sdn.adm.license.LicenseProduct;
import com.hp.sdn.adm.license.MetricQtyFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * LicenseProduct implementation for licensing service.
 */
public class NetProtectorLicenseProduct implements LicenseProduct {
    private final LicenseChangeListener licLsnr;
    private final MetricQtyFinder qtyProvider;
    /**
     * Sized for the one metric the constructor adds.
     */
    private final List<LicenseMetric> prodMet = new ArrayList<LicenseMetric>(1);

    public NetProtectorLicenseProduct(LicenseChangeListener licLsnr,
                                      MetricQtyFinder qtyProvider) {
        this.licLsnr = licLsnr;
        this.qtyProvider = qtyProvider;
        prodMet.add(new LicenseMetric() {
            @Override
            public short id() {
                return 5;
            }

            @Override
            public String name() {
                return "Concurrent User";
            }

            @Override
            public MetricQtyFinder getMetricQtyFinder() {
                // Reads the outer instance's finder, so the metric reports quantities through the
                // finder given to this product.
                return NetProtectorLicenseProduct.this.qtyProvider;
            }
        });
    }

    @Override
    public short id() {
        return 2;
    }

    @Override
    public String name() {
        return "Aruba Protector App";
    }

    @Override
    public short getProductPreRequisite() {
        return 1;
    }

    @Override
    public List<LicenseMetric> getProductMetrics() {
        return prodMet;
    }

    @Override
    public LicenseChangeListener getLicenseChangeListener() {
        return licLsnr;
    }
}
