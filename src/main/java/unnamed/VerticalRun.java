/*
 * Handles the TOP/BOTTOM axis of one ConstraintWidget in a graph of DependencyNodes: h, i and
 * baseline are tagged TOP, BOTTOM and BASELINE, and e is a DimensionDependency. d() links nodes to
 * targets found through the widget's anchors Y[2], Y[3] and Y[4], using fixed offsets via b(...)
 * or a size source via c(...). While e's size is open, d() also registers e on other dimensions.
 * a(...) derives a size and positions from target values. e() passes h.g to the widget, while f()
 * and invalidate() reset state.
 */
package unnamed;

public class VerticalRun extends WidgetRun {
    public DependencyNode baseline;
    public DimensionDependency matchDimension = null;

    public VerticalRun(ConstraintWidget widget) {
        super(widget);
        DependencyNode node = new DependencyNode(this);
        this.baseline = node;
        this.h.e = DependencyNode.a.TOP;
        this.i.e = DependencyNode.a.BOTTOM;
        node.e = DependencyNode.a.BASELINE;
        this.f = 1;
    }

    /**
     * Dispatches on j first. START and END pass the dependency to p or o and continue into the
     * sizing below. CENTER passes the widget's R and T to n with 1 and returns at once, so no
     * sizing runs for it.
     */
    @Override
    public void a(Attachable dependency) {
        int endValue;
        int size;
        switch (j) {
            case START:
                p(dependency);
                break;
            case END:
                o(dependency);
                break;
            case CENTER:
                ConstraintWidget widget = this.b_3;
                n(dependency, widget.R, widget.T, 1);
                return;
        }
        DependencyNode dimension = this.e;
        if (dimension.c && !dimension.j && d == ConstraintWidget.b.MATCH_CONSTRAINT) {
            ConstraintWidget widget = this.b_3;
            int matchDefault = widget.x;
            // matchDefault 2 scales the parent's f.e.g by widget.E and adds 0.5 before truncating,
            // which rounds: 400 × 0.25 gives 100.5, passed as 100. Nothing is passed when M()
            // returns null or the parent node's j is clear.
            if (matchDefault == 2) {
                ConstraintWidget parent = widget.M();
                if (parent != null) {
                    DependencyNode parentDimension = parent.f.e;
                    if (parentDimension.j) {
                        this.e.d((int) ((((float) parentDimension.g) * this.b_3.E) + 0.5f));
                    }
                }
            } else if (matchDefault == 3 && widget.e.e.j) {
                // matchDefault 3 requires the widget's e.e.j. y() picks how x() is applied: -1 and
                // 1 divide and 0 multiplies, so 300 with 1.5 gives 200 or 450. Any other y()
                // passes 0.
                int ratioSide = widget.y();
                if (ratioSide == -1) {
                    size = (int) ((widget.e.e.g / widget.x()) + 0.5f);
                } else if (ratioSide == 0) {
                    size = (int) ((widget.e.e.g * widget.x()) + 0.5f);
                } else if (ratioSide != 1) {
                    size = 0;
                } else {
                    size = (int) ((widget.e.e.g / widget.x()) + 0.5f);
                }
                this.e.d(size);
            }
        }
        // Positioning requires c on both h and i, and it stops early once h, i and e all have j
        // set.
        DependencyNode start = this.h;
        if (start.c) {
            DependencyNode end = this.i;
            if (!end.c) {
                return;
            }
            if (start.j && end.j && this.e.j) {
                return;
            }
            // With widget.w 0 and m0() false, each side is its first target's g plus its own f:
            // targets 10 and 200 with f 5 and -5 give 15 and 195, and e gets 180.
            if (!this.e.j && d == ConstraintWidget.b.MATCH_CONSTRAINT) {
                ConstraintWidget widget = this.b_3;
                if (widget.w == 0 && !widget.m0()) {
                    int startValue = ((DependencyNode) this.h.l.get(0)).g + this.h.f;
                    endValue = ((DependencyNode) this.i.l.get(0)).g + this.i.f;
                    this.h.d(startValue);
                    this.i.d(endValue);
                    this.e.d(endValue - startValue);
                    return;
                }
            }
            // When a_4 is 1 and both sides have targets, e receives the smaller of the span and
            // e.m: a span of 180 against m 120 passes 120, while a span of 90 passes 90.
            if (!this.e.j && d == ConstraintWidget.b.MATCH_CONSTRAINT && a_4 == 1 && this.h.l.size() > 0 && this.i.l.size() > 0) {
                int available = (((DependencyNode) this.i.l.get(0)).g + this.i.f) - (((DependencyNode) this.h.l.get(0)).g + this.h.f);
                DimensionDependency ownDimension = this.e;
                int wrapValue = ownDimension.m;
                if (available < wrapValue) {
                    ownDimension.d(available);
                } else {
                    ownDimension.d(wrapValue);
                }
            }
            // With e.j set, h is placed inside the free span using the widget's T() as a weight,
            // and i gets h.g plus e.g, read after h.d has been called.
            if (this.e.j && this.h.l.size() > 0 && this.i.l.size() > 0) {
                DependencyNode startTarget = (DependencyNode) this.h.l.get(0);
                DependencyNode endTarget = (DependencyNode) this.i.l.get(0);
                int startPos = startTarget.g + this.h.f;
                int endPos = endTarget.g + this.i.f;
                float bias = this.b_3.T();
                // When both sides share one target, their f offsets are ignored and the weight is
                // forced to 0.5.
                if (startTarget == endTarget) {
                    startPos = startTarget.g;
                    endPos = endTarget.g;
                    bias = 0.5f;
                }
                // Example: start 15, end 195, e.g 100 and weight 0.5 give 15 + 0.5 + 80 × 0.5 =
                // 55.5, which is passed as 55.
                this.h.d((int) ((((float) startPos) + 0.5f) + ((float) ((endPos - startPos) - this.e.g)) * bias));
                this.i.d(this.h.g + this.e.g);
            }
        }
    }

    /**
     * Resets without touching any j flag: nulls c, calls c() on h, i, baseline and e, and clears
     * g. Compare invalidate(), which also clears j.
     */
    @Override
    public void f() {
        this.c = null;
        this.h.c();
        this.i.c();
        this.baseline.c();
        this.e.c();
        this.g = false;
    }

    /**
     * Returns false only when d is MATCH_CONSTRAINT and the widget's int field x, not the float
     * method x(), is nonzero.
     */
    @Override
    public boolean m() {
        if (this.d == ConstraintWidget.b.MATCH_CONSTRAINT) {
            return this.b_3.x == 0;
        }
        return true;
    }

    @Override
    public String toString() {
        return "VerticalRun " + this.b_3.v();
    }

    /**
     * The first half may settle e's size up front. The second half wires anchors, using fixed
     * offsets when e.j is set and widget.a_4 holds, and size-dependent links otherwise.
     */
    @Override
    public void d() {
        ConstraintWidget widget = this.b_3;
        if (widget.a_4) {
            this.e.d(widget.z());
        }
        if (!this.e.j) {
            this.d = this.b_3.V();
            if (this.b_3.b0()) {
                // matchDimension is created only on this path, when e.j is clear and b0() holds;
                // the later c(...) calls pass it as the baseline's size source.
                this.matchDimension = new BaselineDimensionDependency(this);
            }
            ConstraintWidget.b behaviour = this.d;
            if (behaviour != ConstraintWidget.b.MATCH_CONSTRAINT) {
                if (behaviour == ConstraintWidget.b.MATCH_PARENT) {
                    ConstraintWidget parent = this.b_3.M();
                    if (parent != null && parent.V() == ConstraintWidget.b.FIXED) {
                        // A MATCH_PARENT run under a FIXED parent takes the parent's z() minus
                        // R.f() and T.f(): 500, 8 and 12 give 480. h and i are linked to the
                        // parent's f.h and f.i with +8 and -12, and the method returns.
                        int resolvedHeight = (parent.z() - this.b_3.R.f()) - this.b_3.T.f();
                        b(this.h, parent.f.h, this.b_3.R.f());
                        b(this.i, parent.f.i, -this.b_3.T.f());
                        this.e.d(resolvedHeight);
                        return;
                    }
                }
                if (this.d == ConstraintWidget.b.FIXED) {
                    this.e.d(this.b_3.z());
                }
            }
        } else if (this.d == ConstraintWidget.b.MATCH_PARENT) {
            // If e.j is already set, a MATCH_PARENT run under a FIXED parent only links h and i to
            // the parent with the same offsets, then returns.
            ConstraintWidget parent = this.b_3.M();
            if (parent != null && parent.V() == ConstraintWidget.b.FIXED) {
                b(this.h, parent.f.h, this.b_3.R.f());
                b(this.i, parent.f.i, -this.b_3.T.f());
                return;
            }
        }
        DimensionDependency dimension = this.e;
        boolean resolved = dimension.j;
        if (resolved && widget.a_4) {
            ConstraintAnchor[] anchors = widget.Y;
            ConstraintAnchor topAnchor = anchors[2];
            ConstraintAnchor topTarget = topAnchor.f;
            // With Y[2].f and Y[3].f both set, m0() keeps only the offsets in h.f and i.f;
            // otherwise h and i are linked to the nodes found by h(...), and both get b set.
            if (topTarget != null && anchors[3].f != null) {
                if (widget.m0()) {
                    this.h.f = this.b_3.Y[2].f();
                    this.i.f = -this.b_3.Y[3].f();
                } else {
                    DependencyNode startTarget = h(this.b_3.Y[2]);
                    if (startTarget != null) {
                        b(this.h, startTarget, this.b_3.Y[2].f());
                    }
                    DependencyNode endTarget = h(this.b_3.Y[3]);
                    if (endTarget != null) {
                        b(this.i, endTarget, -this.b_3.Y[3].f());
                    }
                    this.h.b = true;
                    this.i.b = true;
                }
                if (this.b_3.b0()) {
                    b(this.baseline, this.h, this.b_3.r());
                    return;
                }
                return;
            }
            // Only Y[2].f set: h follows the found node by Y[2].f() and i follows h by e.g. If
            // h(...) returns null, nothing is linked and the Y[3] case is not tried.
            if (topTarget != null) {
                DependencyNode startTarget = h(topAnchor);
                if (startTarget != null) {
                    b(this.h, startTarget, this.b_3.Y[2].f());
                    b(this.i, this.h, this.e.g);
                    if (this.b_3.b0()) {
                        b(this.baseline, this.h, this.b_3.r());
                        return;
                    }
                    return;
                }
                return;
            } else if (anchors[3].f != null) {
                DependencyNode endTarget = h(anchors[3]);
                if (endTarget != null) {
                    b(this.i, endTarget, -this.b_3.Y[3].f());
                    b(this.h, this.i, -this.e.g);
                }
                if (this.b_3.b0()) {
                    b(this.baseline, this.h, this.b_3.r());
                    return;
                }
                return;
            } else {
                ConstraintAnchor baselineAnchor = anchors[4];
                if (baselineAnchor.f != null) {
                    DependencyNode baselineTarget = h(baselineAnchor);
                    if (baselineTarget != null) {
                        b(this.baseline, baselineTarget, 0);
                        b(this.h, this.baseline, -this.b_3.r());
                        b(this.i, this.h, this.e.g);
                        return;
                    }
                    return;
                } else if ((widget instanceof Helper) || widget.M() == null || this.b_3.q(ConstraintAnchor.b.CENTER).f != null) {
                    return;
                } else {
                    // No target on Y[2], Y[3] or Y[4]: unless the widget is a Helper, M() is null,
                    // or the CENTER anchor has a target, h is offset from the parent's f.h by
                    // a0().
                    b(this.h, this.b_3.M().f.h, this.b_3.a0());
                    b(this.i, this.h, this.e.g);
                    if (this.b_3.b0()) {
                        b(this.baseline, this.h, this.b_3.r());
                        return;
                    }
                    return;
                }
            }
        } else {
            // Open size under MATCH_CONSTRAINT: e is made to depend on another node, which is
            // added to e.l with e added to its k; e.b is set, and h and i are added to e.k.
            if (!resolved && this.d == ConstraintWidget.b.MATCH_CONSTRAINT) {
                ConstraintWidget current = this.b_3;
                int matchDefault = current.x;
                // matchDefault 2 depends on the parent's f.e; matchDefault 3, with m0() false and
                // widget.w not 3, depends on the widget's e.e.
                if (matchDefault == 2) {
                    ConstraintWidget parent = current.M();
                    if (parent != null) {
                        DependencyNode parentDimension = parent.f.e;
                        this.e.l.add(parentDimension);
                        parentDimension.k.add(this.e);
                        DimensionDependency ownDimension = this.e;
                        ownDimension.b = true;
                        ownDimension.k.add(this.h);
                        this.e.k.add(this.i);
                    }
                } else if (matchDefault == 3 && !current.m0()) {
                    ConstraintWidget ratioWidget = this.b_3;
                    if (ratioWidget.w != 3) {
                        DependencyNode horizontalDimension = ratioWidget.e.e;
                        this.e.l.add(horizontalDimension);
                        horizontalDimension.k.add(this.e);
                        DimensionDependency ownDimension = this.e;
                        ownDimension.b = true;
                        ownDimension.k.add(this.h);
                        this.e.k.add(this.i);
                    }
                }
            } else {
                // All other cases register this run on e, including a set e.j while widget.a_4 is
                // false.
                dimension.b(this);
            }
            ConstraintWidget owner = this.b_3;
            ConstraintAnchor[] anchors = owner.Y;
            ConstraintAnchor topAnchor = anchors[2];
            ConstraintAnchor topTarget = topAnchor.f;
            // Mirrors the fixed branch, but sizes go through c(...) with e or matchDimension and a
            // direction of 1 or -1 instead of a fixed e.g offset.
            if (topTarget == null || anchors[3].f == null) {
                if (topTarget != null) {
                    DependencyNode startTarget = h(topAnchor);
                    if (startTarget != null) {
                        b(this.h, startTarget, this.b_3.Y[2].f());
                        c(this.i, this.h, 1, this.e);
                        if (this.b_3.b0()) {
                            c(this.baseline, this.h, 1, this.matchDimension);
                        }
                        ConstraintWidget.b behaviour = this.d;
                        ConstraintWidget.b matchConstraint = ConstraintWidget.b.MATCH_CONSTRAINT;
                        // When this run and the widget's e run are both MATCH_CONSTRAINT and x()
                        // is positive, e is linked both ways with that run's e and stores this run
                        // in e.a_4.
                        if (behaviour == matchConstraint && this.b_3.x() > 0.0f) {
                            WidgetRun horizontalRun = this.b_3.e;
                            if (horizontalRun.d == matchConstraint) {
                                horizontalRun.e.k.add(this.e);
                                this.e.l.add(this.b_3.e.e);
                                this.e.a_4 = this;
                            }
                        }
                    }
                } else {
                    ConstraintAnchor bottomAnchor = anchors[3];
                    if (bottomAnchor.f != null) {
                        DependencyNode endTarget = h(bottomAnchor);
                        if (endTarget != null) {
                            b(this.i, endTarget, -this.b_3.Y[3].f());
                            c(this.h, this.i, -1, this.e);
                            if (this.b_3.b0()) {
                                c(this.baseline, this.h, 1, this.matchDimension);
                            }
                        }
                    } else {
                        ConstraintAnchor baselineAnchor = anchors[4];
                        if (baselineAnchor.f != null) {
                            DependencyNode baselineTarget = h(baselineAnchor);
                            if (baselineTarget != null) {
                                b(this.baseline, baselineTarget, 0);
                                c(this.h, this.baseline, -1, this.matchDimension);
                                c(this.i, this.h, 1, this.e);
                            }
                        } else if (!(owner instanceof Helper) && owner.M() != null) {
                            b(this.h, this.b_3.M().f.h, this.b_3.a0());
                            c(this.i, this.h, 1, this.e);
                            if (this.b_3.b0()) {
                                c(this.baseline, this.h, 1, this.matchDimension);
                            }
                            ConstraintWidget.b behaviour = this.d;
                            ConstraintWidget.b matchConstraint = ConstraintWidget.b.MATCH_CONSTRAINT;
                            if (behaviour == matchConstraint && this.b_3.x() > 0.0f) {
                                WidgetRun horizontalRun = this.b_3.e;
                                if (horizontalRun.d == matchConstraint) {
                                    horizontalRun.e.k.add(this.e);
                                    this.e.l.add(this.b_3.e.e);
                                    this.e.a_4 = this;
                                }
                            }
                        }
                    }
                }
            } else {
                // Both targets set: with m0() only offsets are stored; otherwise this run
                // registers on both target nodes and j becomes CENTER, which later sends a(...)
                // down its CENTER path.
                if (this.b_3.m0()) {
                    this.h.f = this.b_3.Y[2].f();
                    this.i.f = -this.b_3.Y[3].f();
                } else {
                    DependencyNode startTarget = h(this.b_3.Y[2]);
                    DependencyNode endTarget = h(this.b_3.Y[3]);
                    if (startTarget != null) {
                        startTarget.b(this);
                    }
                    if (endTarget != null) {
                        endTarget.b(this);
                    }
                    this.j = WidgetRun.b.CENTER;
                }
                if (this.b_3.b0()) {
                    c(this.baseline, this.h, 1, this.matchDimension);
                }
            }
            // If e.l is still empty at this point, e.c is set.
            if (this.e.l.size() == 0) {
                this.e.c = true;
            }
        }
    }

    /**
     * Passes h.g to the widget's r1 only once h has j set.
     */
    @Override
    public void e() {
        DependencyNode start = this.h;
        if (start.j) {
            this.b_3.r1(start.g);
        }
    }

    /**
     * Unlike f(), clears the j flag on h, i, baseline and e, but leaves c alone and does not call
     * e's c().
     */
    public void invalidate() {
        this.g = false;
        this.h.c();
        this.h.j = false;
        this.i.c();
        this.i.j = false;
        this.baseline.c();
        this.baseline.j = false;
        this.e.j = false;
    }
}
