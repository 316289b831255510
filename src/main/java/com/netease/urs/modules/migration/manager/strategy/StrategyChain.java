/*
 * An immutable cursor over the strategy list. proceed hands the data to the strategy at index
 * together with a new chain one step further along, and returns null once the list is exhausted.
 */
package com.netease.urs.modules.migration.manager.strategy;

import com.netease.urs.constants.SpKey;

import java.util.List;
import java.util.Map;

public class StrategyChain {

    private final List<AbsMigrateStrategy> strategies;
    private final int index;

    public StrategyChain(List<AbsMigrateStrategy> strategies, int index) {
        this.strategies = strategies;
        this.index = index;
    }

    public Map<SpKey, String> proceed(Map<String, String> origin) {

        if (index >= strategies.size()) {
            return null;
        }

        // Each strategy decides whether to call proceed on the chain it receives, so a strategy
        // that accepts the data ends the search.
        return strategies.get(index).migrate(new StrategyChain(strategies, index + 1), origin);
    }
}
