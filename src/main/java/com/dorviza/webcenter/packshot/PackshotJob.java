/*
 * Top-level packshot request that holds assemblies, items and two optional GS1 values, and is the
 * entry point for formatting. The assemblies and items lists are stored by reference and stay null
 * until their setters run. The GS1 values start empty and become present only through their
 * setters.
 */
package com.dorviza.webcenter.packshot;

import java.util.List;
import java.util.Optional;

public class PackshotJob implements PackshotFormattable {

    private List<PackshotAssembly> assemblies;
    private List<PackshotItem> items;

    private Optional<String> gs1GDTINumber = Optional.empty();
    private Optional<String> gs1ExpDate = Optional.empty();

    public List<PackshotAssembly> getAssemblies() {
        return assemblies;
    }

    public void setAssemblies(List<PackshotAssembly> assemblies) {
        this.assemblies = assemblies;
    }

    public List<PackshotItem> getItems() {
        return items;
    }

    public void setItems(List<PackshotItem> items) {
        this.items = items;
    }

    @Override
    public void format(PackshotFormatter formatter) {
        formatter.format(this);
    }

    public Optional<String> getGS1GDTINumber() {
        return gs1GDTINumber;
    }

    /**
     * Optional.of throws on null, so a null number cannot be stored.
     */
    public void setGS1GDTINumber(String gs1GDTINumber) {
        this.gs1GDTINumber = Optional.of(gs1GDTINumber);
    }

    public Optional<String> getGS1ExpDate() {
        return gs1ExpDate;
    }

    public void setGS1ExpDate(String gs1ExpDate) {
        this.gs1ExpDate = Optional.of(gs1ExpDate);
    }

}
