/*
 * Creates a fresh FillStyle.PooledPaint for the pool on each call.
 */
package app.pool.factory;

import app.mindmap.layout.FillStyle;
import app.pool.PoolFactory;

public class PooledPaintPoolFactory implements PoolFactory<FillStyle.PooledPaint> {
    @Override
    public FillStyle.PooledPaint create() {
        return new FillStyle.PooledPaint();
    }
}
