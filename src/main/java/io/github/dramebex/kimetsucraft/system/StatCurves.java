package io.github.dramebex.kimetsucraft.system;

import java.util.List;

/** Kleine Helfer, um Stat-Tabellen „kumuliert bis Punkt n“ aufzusummieren. */
public final class StatCurves {
    private StatCurves() {}

    /**
     * Summiert die ersten 'points' Einträge der Liste (z. B. Concentration=7).
     * Es werden nur Indizes bis zur Listenlänge genutzt; Overflow wird ignoriert, null-Einträge zählen nicht.
     */
    public static double sumUpTo(List<? extends Number> table, int points) {
        if (table == null || points <= 0) return 0.0;
        int n = Math.min(points, table.size());
        double sum = 0.0;
        for (int i = 0; i < n; i++) {
            Number v = table.get(i);
            if (v != null) sum += v.doubleValue();
        }
        return sum;
    }
}
