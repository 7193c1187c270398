/*
 * Dependency-graph run for a barrier widget. addBarrierConnections makes the barrier node depend
 * on one edge node of each referenced widget. applyBarrierSize then resolves that node to the
 * smallest edge value for types 0 and 2, or the largest for types 1 and 3, plus the margin.
 * applyWrapDimension copies the resolved value into x for types 0 and 1 and into y otherwise.
 */
package unnamed;

public class ConstraintBarrier extends WidgetRun {

    public ConstraintBarrier(ConstraintWidget widget) {
        super(widget);
    }

    @Override
    public boolean allowsResolution() {
        // Returns false, so the barrier node is resolved only through applyBarrierSize.
        return false;
    }

    @Override
    public void applyBarrierSize(Attachable dependentOrientation) {
        Barrier barrier = (Barrier) this.widget;
        int barrierType = barrier.getBarrierType();
        // min starts at -1 as "unset". Example: dependency values 40, 15 and 70 with margin 8
        // resolve type 0 to 23 and type 1 to 78. With no dependencies, min stays -1 and realMax
        // stays 0.
        int realMax = 0;
        int min = -1;
        for (DependencyNode n : this.node.dependencies) {
            int value = n.value;
            if (min == -1 || value < min) {
                min = value;
            }
            if (realMax < value) {
                realMax = value;
            }
        }
        if (barrierType == 0 || barrierType == 2) {
            this.node.resolve(min + barrier.getMargin());
            return;
        }
        this.node.resolve(realMax + barrier.getMargin());
    }

    /**
     * Two-way link: the barrier node gains node as a target and node records the barrier node as a
     * dependency.
     */
    public final void connectAnchor(DependencyNode node) {
        this.node.targets.add(node);
        node.dependencies.add(this.node);
    }

    @Override
    public void addBarrierConnections() {
        ConstraintWidget parent = this.widget;
        if (!(parent instanceof Barrier)) {
            return;
        }
        this.node.resolved = true;
        Barrier barrier = (Barrier) parent;
        int barrierType = barrier.getBarrierType();
        boolean allowsGoneWidget = barrier.allowsGoneWidgets();
        int i;
        ConstraintWidget widget;
        // Type 0 reads each widget's horizontal start, 1 its horizontal end, 2 its vertical start
        // and 3 its vertical end. The barrier's own start and end on the same axis are then linked
        // to its node. Any other type leaves the node unconnected.
        if (barrierType != 0) {
            if (barrierType == 1) {
                this.node.type = DependencyNode.Type.RIGHT;
                for (i = 0; i < barrier.widgetCount; i++) {
                    widget = barrier.widgets[i];
                    // A widget with visibility 8 is skipped unless allowsGoneWidgets returns true.
                    if (allowsGoneWidget || widget.getVisibility() != 8) {
                        DependencyNode depNode = widget.horizontalRun.end;
                        depNode.targets.add(this.node);
                        this.node.dependencies.add(depNode);
                    }
                }
                connectAnchor(this.widget.horizontalRun.start);
                connectAnchor(this.widget.horizontalRun.end);
            } else if (barrierType == 2) {
                this.node.type = DependencyNode.Type.TOP;
                for (i = 0; i < barrier.widgetCount; i++) {
                    widget = barrier.widgets[i];
                    if (allowsGoneWidget || widget.getVisibility() != 8) {
                        DependencyNode depNode2 = widget.verticalRun.start;
                        depNode2.targets.add(this.node);
                        this.node.dependencies.add(depNode2);
                    }
                }
                connectAnchor(this.widget.verticalRun.start);
                connectAnchor(this.widget.verticalRun.end);
            } else if (barrierType == 3) {
                this.node.type = DependencyNode.Type.BOTTOM;
                for (i = 0; i < barrier.widgetCount; i++) {
                    widget = barrier.widgets[i];
                    if (allowsGoneWidget || widget.getVisibility() != 8) {
                        DependencyNode depNode3 = widget.verticalRun.end;
                        depNode3.targets.add(this.node);
                        this.node.dependencies.add(depNode3);
                    }
                }
                connectAnchor(this.widget.verticalRun.start);
                connectAnchor(this.widget.verticalRun.end);
            }
        } else {
            this.node.type = DependencyNode.Type.LEFT;
            for (i = 0; i < barrier.widgetCount; i++) {
                widget = barrier.widgets[i];
                if (allowsGoneWidget || widget.getVisibility() != 8) {
                    DependencyNode depNode4 = widget.horizontalRun.start;
                    depNode4.targets.add(this.node);
                    this.node.dependencies.add(depNode4);
                }
            }
            connectAnchor(this.widget.horizontalRun.start);
            connectAnchor(this.widget.horizontalRun.end);
        }
    }

    @Override
    public void applyWrapDimension() {
        ConstraintWidget parent = this.widget;
        if (parent instanceof Barrier) {
            int barrierType = ((Barrier) parent).getBarrierType();
            if (barrierType == 0 || barrierType == 1) {
                this.widget.setX(this.node.value);
            } else {
                this.widget.setY(this.node.value);
            }
        }
    }

    @Override
    public void resetSolverVariable() {
        // Clears the solver variable and resets the node so the next pass resolves it again.
        this.solverVariable = null;
        this.node.reset();
    }
}
