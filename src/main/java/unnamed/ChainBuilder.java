/*
 * Turns chain descriptions into equations in a shared LinearSystem, one orientation at a time.
 * applyChains walks the layout's horizontal or vertical ChainHead array, calls define() on each
 * head, and passes the wanted heads to applyChainConstraints. That method first links each
 * member's begin to its predecessor and ties the chain ends and the parent's edges. It then shares
 * space among weighted widgets, and finally adds centering rows chosen by the head widget's chain
 * style.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ChainBuilder {
    /**
     * Expects chainHead to have been prepared by define(), as applyChains does. fIndex is the
     * begin anchor index for the orientation and fIndex + 1 the matching end, so horizontal uses
     * anchors 0 and 1 and vertical uses 2 and 3. Strength numbers go to the system unchanged.
     */
    public static void applyChainConstraints(ConstraintLayout2 constraintLayout, LinearSystem system, int orientation, int fIndex, ChainHead chainHead) {
        boolean spreadChainstyle;
        boolean chainStyle;
        boolean packedChainStyle;
        boolean isHorizontal = orientation == 0;
        ConstraintWidget first = chainHead.first;
        ConstraintWidget last = chainHead.last;
        ConstraintWidget firstVisibleWidget = chainHead.firstVisibleWidget;
        ConstraintWidget lastVisibleWidget = chainHead.lastVisibleWidget;
        ConstraintWidget head = chainHead.head;
        float totalWeight = chainHead.totalWeight;
        // Under wrap content, later steps keep member begins at or after the parent's begin and
        // the parent's end at or after the last member's end.
        boolean isWrapContent = constraintLayout.dimensionBehaviour[orientation] == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        // The head widget's style value for this orientation picks one flag: 0 spread, 1
        // chainStyle, 2 packed. Any other value leaves all three false, so only the
        // single-visible-widget centering below can still apply.
        if (isHorizontal) {
            spreadChainstyle = head.horizontalChainStyle == 0;
            chainStyle = head.horizontalChainStyle == 1;
            packedChainStyle = head.horizontalChainStyle == 2;
        } else {
            spreadChainstyle = head.verticalChainStyle == 0;
            chainStyle = head.verticalChainStyle == 1;
            packedChainStyle = head.verticalChainStyle == 2;
        }
        // Walk the chain and link each widget to its predecessor
        ConstraintWidget widget = first;
        boolean done = false;
        // Follows end-anchor links from first while the next widget's begin anchor points back at
        // the current one; a one-way link or a missing end target ends the walk.
        while (!done) {
            ConstraintWidget next = null;
            ConstraintAnchor begin = widget.anchors[fIndex];
            int strength = packedChainStyle ? 1 : 4;
            int margin = begin.getResolvedOffset();
            boolean isMatchConstraint = widget.dimensionBehaviour[orientation] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT && widget.matchConstraintDefault[orientation] == 0;
            // The first widget uses only its own begin offset; later ones add the offset of the
            // anchor they target. Example: begin offset 8 and previous end offset 4 give margin 12
            // for an inner widget, 8 for the first.
            if (!(begin.target == null || widget == first)) {
                margin += begin.target.getResolvedOffset();
            }
            if (packedChainStyle && widget != first && widget != firstVisibleWidget) {
                strength = 8;
            }
            // A targeted begin gets a lower bound, strength 6 for the first visible widget and 8
            // otherwise, then an equality at the chosen strength; an untargeted begin gets
            // neither.
            if (begin.target != null) {
                if (widget == firstVisibleWidget) {
                    system.addGreaterThan(begin.solverVariable, begin.target.solverVariable, margin, 6);
                } else {
                    system.addGreaterThan(begin.solverVariable, begin.target.solverVariable, margin, 8);
                }
                if (isMatchConstraint && !packedChainStyle) {
                    strength = 5;
                }
                if (widget == firstVisibleWidget && packedChainStyle && widget.isDimensionFixed(orientation)) {
                    strength = 5;
                }
                system.addEquality(begin.solverVariable, begin.target.solverVariable, margin, strength);
            }
            // Gone widgets and those not sized by match constraint skip the end-after-begin bound,
            // but every member's begin is still kept at or after the parent's begin.
            if (isWrapContent) {
                if (!(widget.getVisibility() == 8 || widget.dimensionBehaviour[orientation] != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)) {
                    system.addGreaterThan(widget.anchors[fIndex + 1].solverVariable, widget.anchors[fIndex].solverVariable, 0, 5);
                }
                system.addGreaterThan(widget.anchors[fIndex].solverVariable, constraintLayout.anchors[fIndex].solverVariable, 0, 8);
            }
            ConstraintAnchor nextAnchor = widget.anchors[fIndex + 1].target;
            if (nextAnchor != null) {
                ConstraintWidget nextOwner = nextAnchor.owner;
                if (!(nextOwner.anchors[fIndex].target == null || nextOwner.anchors[fIndex].target.owner != widget)) {
                    next = nextOwner;
                }
            }
            if (next != null) {
                widget = next;
            } else {
                done = true;
            }
        }
        // Runs only when the last widget has an end target. The last visible end is kept at or
        // before it, less its own offset; when the target belongs to the parent it is also made
        // equal, at 5 for a match-constraint end with default 0 in a non-packed chain and at 4 for
        // a packed chain.
        if (lastVisibleWidget != null && last.anchors[fIndex + 1].target != null) {
            ConstraintAnchor end = lastVisibleWidget.anchors[fIndex + 1];
            boolean isLastMatchConstraint = lastVisibleWidget.dimensionBehaviour[orientation] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT && lastVisibleWidget.matchConstraintDefault[orientation] == 0;
            if (isLastMatchConstraint && !packedChainStyle && end.target.owner == constraintLayout) {
                system.addEquality(end.solverVariable, end.target.solverVariable, -end.getResolvedOffset(), 5);
            } else if (packedChainStyle && end.target.owner == constraintLayout) {
                system.addEquality(end.solverVariable, end.target.solverVariable, -end.getResolvedOffset(), 4);
            }
            system.addLowerThan(end.solverVariable, last.anchors[fIndex + 1].target.solverVariable, -end.getResolvedOffset(), 6);
        }
        if (isWrapContent) {
            system.addGreaterThan(constraintLayout.anchors[fIndex + 1].solverVariable, last.anchors[fIndex + 1].solverVariable, last.anchors[fIndex + 1].getResolvedOffset(), 8);
        }
        // Distribute the space between weighted widgets
        ArrayList weightedWidgets = chainHead.weightedWidgets;
        if (weightedWidgets != null) {
            int size = weightedWidgets.size();
            if (size > 1) {
                // Uses the summed weight unless the chain has weights and none are unknown, in
                // which case the head's chainValue is the total.
                float totalWeights = (!chainHead.hasWeights || chainHead.hasUnknownWeights) ? totalWeight : chainHead.chainValue;
                ConstraintWidget lastMatch = null;
                float lastWeight = 0.0f;
                for (int index = 0; index < size; index++) {
                    ConstraintWidget match = (ConstraintWidget) weightedWidgets.get(index);
                    float weight = match.weights[orientation];
                    // A negative weight counts as unset: with unknown weights in the chain the
                    // widget's end is made equal to its begin at strength 4 and skipped, otherwise
                    // it counts as weight 1.
                    if (weight < 0.0f) {
                        if (chainHead.hasUnknownWeights) {
                            system.addEquality(match.anchors[fIndex + 1].solverVariable, match.anchors[fIndex].solverVariable, 0, 4);
                            continue;
                        } else {
                            weight = 1.0f;
                        }
                    }
                    // Zero weight pins the size to zero at strength 8 and leaves lastMatch
                    // unchanged, so the next weighted widget pairs with the previous nonzero one.
                    if (weight == 0.0f) {
                        system.addEquality(match.anchors[fIndex + 1].solverVariable, match.anchors[fIndex].solverVariable, 0, 8);
                    } else {
                        // Rows link consecutive nonzero widgets, so three such widgets produce two
                        // rows; the first one only records its weight.
                        if (lastMatch != null) {
                            SolverVariable lastBegin = lastMatch.anchors[fIndex].solverVariable;
                            SolverVariable lastEnd = lastMatch.anchors[fIndex + 1].solverVariable;
                            SolverVariable matchBegin = match.anchors[fIndex].solverVariable;
                            SolverVariable matchEnd = match.anchors[fIndex + 1].solverVariable;
                            SolverRow createRow = system.createRow();
                            createRow.addWeightedChainRow(lastWeight, totalWeights, weight, lastBegin, lastEnd, matchBegin, matchEnd);
                            system.addConstraint(createRow);
                        }
                        lastWeight = weight;
                        lastMatch = match;
                    }
                }
            }
        }
        // A packed chain, or one with a single visible widget, gets one centering between the
        // chain's outer targets at strength 7 using the head's bias for this orientation, and only
        // if both targets exist.
        if (firstVisibleWidget != null && (firstVisibleWidget == lastVisibleWidget || packedChainStyle)) {
            ConstraintAnchor begin = firstVisibleWidget.anchors[fIndex];
            ConstraintAnchor firstBegin = first.anchors[fIndex];
            int endIndex = fIndex + 1;
            ConstraintAnchor lastEnd = last.anchors[endIndex];
            SolverVariable beginTarget = firstBegin.target != null ? firstBegin.target.solverVariable : null;
            SolverVariable endTarget = lastEnd.target != null ? lastEnd.target.solverVariable : null;
            ConstraintAnchor end = lastVisibleWidget != null ? lastVisibleWidget.anchors[endIndex] : lastEnd;
            if (beginTarget != null && endTarget != null) {
                system.addCentering(begin.solverVariable, beginTarget, begin.getResolvedOffset(), orientation == 0 ? head.horizontalBiasPercent : head.verticalBiasPercent, endTarget, end.solverVariable, end.getResolvedOffset(), 7);
            }
        } else if (spreadChainstyle && firstVisibleWidget != null) {
            int matchCount = chainHead.chainValue;
            // Strength rises from 5 to 8 only when chainValue is positive and chainIndex equals
            // it. Example: chainValue 3 with chainIndex 3 gives 8, chainIndex 2 gives 5.
            boolean applyFixedEquality = matchCount > 0 && chainHead.chainIndex == matchCount;
            ConstraintWidget previousVisibleWidget = firstVisibleWidget;
            ConstraintWidget nextWidget;
            for (ConstraintWidget current = previousVisibleWidget; current != null; current = nextWidget) {
                nextWidget = current.nextChainMembers[orientation];
                // Skip widgets that are gone
                while (nextWidget != null && nextWidget.getVisibility() == 8) {
                    nextWidget = nextWidget.nextChainMembers[orientation];
                }
                // A widget is handled when another visible widget follows or it is the last
                // visible one; a widget with nothing visible after it is passed over.
                if (nextWidget != null || current == lastVisibleWidget) {
                    ConstraintAnchor beginAnchor = current.anchors[fIndex];
                    SolverVariable begin = beginAnchor.solverVariable;
                    SolverVariable beginTarget = beginAnchor.target != null ? beginAnchor.target.solverVariable : null;
                    if (previousVisibleWidget != current) {
                        beginTarget = previousVisibleWidget.anchors[fIndex + 1].solverVariable;
                    } else if (current == firstVisibleWidget) {
                        beginTarget = first.anchors[fIndex].target != null ? first.anchors[fIndex].target.solverVariable : null;
                    }
                    int beginMargin = beginAnchor.getResolvedOffset();
                    int nextMargin = current.anchors[fIndex + 1].getResolvedOffset();
                    ConstraintAnchor beginNextAnchor;
                    SolverVariable beginNext;
                    if (nextWidget != null) {
                        beginNextAnchor = nextWidget.anchors[fIndex];
                        beginNext = beginNextAnchor.solverVariable;
                    } else {
                        beginNextAnchor = last.anchors[fIndex + 1].target;
                        beginNext = beginNextAnchor != null ? beginNextAnchor.solverVariable : null;
                    }
                    SolverVariable beginNextTarget = current.anchors[fIndex + 1].solverVariable;
                    if (beginNextAnchor != null) {
                        nextMargin += beginNextAnchor.getResolvedOffset();
                    }
                    // Margin adds the previous visible end offset to this begin offset, but the
                    // first visible widget uses its begin offset alone. Example: offsets 4 and 6
                    // give 10; the first visible widget gets 6.
                    int margin = previousVisibleWidget.anchors[fIndex + 1].getResolvedOffset() + beginMargin;
                    if (begin != null && beginTarget != null && beginNext != null && beginNextTarget != null) {
                        if (current == firstVisibleWidget) {
                            margin = firstVisibleWidget.anchors[fIndex].getResolvedOffset();
                        }
                        system.addCentering(begin, beginTarget, margin, 0.5f, beginNext, beginNextTarget, current == lastVisibleWidget ? lastVisibleWidget.anchors[fIndex + 1].getResolvedOffset() : nextMargin, applyFixedEquality ? 8 : 5);
                    }
                }
                // Gone widgets never become the previous widget, so the neighbors on either side
                // of them are linked directly.
                if (current.getVisibility() != 8) {
                    previousVisibleWidget = current;
                }
            }
        } else if (chainStyle && firstVisibleWidget != null) {
            int matchCount = chainHead.chainValue;
            boolean applyFixedEquality = matchCount > 0 && chainHead.chainIndex == matchCount;
            ConstraintWidget previousVisibleWidget = firstVisibleWidget;
            ConstraintWidget nextWidget;
            for (ConstraintWidget current = previousVisibleWidget; current != null; current = nextWidget) {
                nextWidget = current.nextChainMembers[orientation];
                // Skip widgets that are gone
                while (nextWidget != null && nextWidget.getVisibility() == 8) {
                    nextWidget = nextWidget.nextChainMembers[orientation];
                }
                if (!(current == firstVisibleWidget || current == lastVisibleWidget || nextWidget == null)) {
                    // Clearing nextWidget makes the last visible begin the right side and also
                    // ends the loop after this pass, since the loop advances to nextWidget.
                    if (nextWidget == lastVisibleWidget) {
                        nextWidget = null;
                    }
                    ConstraintAnchor beginAnchor = current.anchors[fIndex];
                    SolverVariable begin = beginAnchor.solverVariable;
                    SolverVariable beginTarget = previousVisibleWidget.anchors[fIndex + 1].solverVariable;
                    int beginMargin = beginAnchor.getResolvedOffset();
                    int nextMargin = current.anchors[fIndex + 1].getResolvedOffset();
                    ConstraintAnchor beginNextAnchor;
                    SolverVariable beginNext;
                    SolverVariable beginNextTarget;
                    if (nextWidget != null) {
                        beginNextAnchor = nextWidget.anchors[fIndex];
                        beginNext = beginNextAnchor.solverVariable;
                        beginNextTarget = beginNextAnchor.target != null ? beginNextAnchor.target.solverVariable : null;
                    } else {
                        beginNextAnchor = lastVisibleWidget.anchors[fIndex];
                        beginNext = beginNextAnchor != null ? beginNextAnchor.solverVariable : null;
                        beginNextTarget = current.anchors[fIndex + 1].solverVariable;
                    }
                    if (beginNextAnchor != null) {
                        nextMargin += beginNextAnchor.getResolvedOffset();
                    }
                    int margin = previousVisibleWidget.anchors[fIndex + 1].getResolvedOffset() + beginMargin;
                    int strength = applyFixedEquality ? 8 : 4;
                    if (!(begin == null || beginTarget == null || beginNext == null || beginNextTarget == null)) {
                        system.addCentering(begin, beginTarget, margin, 0.5f, beginNext, beginNextTarget, nextMargin, strength);
                    }
                }
                if (current.getVisibility() != 8) {
                    previousVisibleWidget = current;
                }
            }
            // Pins the ends for style 1: the first visible begin equals the chain's start target
            // and the last visible end equals the end target minus its offset, both at strength 5.
            ConstraintAnchor begin = firstVisibleWidget.anchors[fIndex];
            ConstraintAnchor beginTarget = first.anchors[fIndex].target;
            ConstraintAnchor end = lastVisibleWidget.anchors[fIndex + 1];
            ConstraintAnchor endTarget = last.anchors[fIndex + 1].target;
            if (beginTarget != null) {
                if (firstVisibleWidget != lastVisibleWidget) {
                    system.addEquality(begin.solverVariable, beginTarget.solverVariable, begin.getResolvedOffset(), 5);
                } else if (endTarget != null) {
                    system.addCentering(begin.solverVariable, beginTarget.solverVariable, begin.getResolvedOffset(), 0.5f, end.solverVariable, endTarget.solverVariable, end.getResolvedOffset(), 5);
                }
            }
            if (endTarget != null && firstVisibleWidget != lastVisibleWidget) {
                system.addEquality(end.solverVariable, endTarget.solverVariable, -end.getResolvedOffset(), 5);
            }
        }
        // Spread and style 1 chains with more than one visible widget also get one centering of
        // the first visible begin and last visible end between the outer targets at strength 5.
        if ((spreadChainstyle || chainStyle) && firstVisibleWidget != null && firstVisibleWidget != lastVisibleWidget) {
            ConstraintAnchor begin = firstVisibleWidget.anchors[fIndex];
            if (lastVisibleWidget == null) {
                lastVisibleWidget = firstVisibleWidget;
            }
            ConstraintAnchor end = lastVisibleWidget.anchors[fIndex + 1];
            SolverVariable beginTarget = begin.target != null ? begin.target.solverVariable : null;
            SolverVariable endTarget = end.target != null ? end.target.solverVariable : null;
            // When the last widget is not the last visible one, the right target comes from the
            // last widget's end instead.
            if (last != lastVisibleWidget) {
                endTarget = last.anchors[fIndex + 1].target != null ? last.anchors[fIndex + 1].target.solverVariable : null;
            }
            if (firstVisibleWidget == lastVisibleWidget) {
                end = firstVisibleWidget.anchors[fIndex + 1];
            }
            if (beginTarget != null && endTarget != null) {
                system.addCentering(begin.solverVariable, beginTarget, begin.getResolvedOffset(), 0.5f, endTarget, end.solverVariable, lastVisibleWidget.anchors[fIndex + 1].getResolvedOffset(), 5);
            }
        }
    }

    /**
     * Orientation 0 uses the horizontal chains and anchor offset 0, anything else the vertical
     * chains and offset 2. define() runs on every head, even ones filtered out; a null widgets
     * list applies every chain, otherwise only those whose first widget is listed.
     */
    public static void applyChains(ConstraintLayout2 constraintLayout, LinearSystem linearSystem, ArrayList widgets, int orientation) {
        int offset;
        ChainHead[] chainHeadArr;
        int chainsSize;
        int index = 0;
        if (orientation == 0) {
            chainsSize = constraintLayout.horizontalChainCount;
            chainHeadArr = constraintLayout.horizontalChains;
            offset = 0;
        } else {
            chainsSize = constraintLayout.verticalChainCount;
            chainHeadArr = constraintLayout.verticalChains;
            offset = 2;
        }
        while (index < chainsSize) {
            ChainHead chainHead = chainHeadArr[index];
            chainHead.define();
            if (widgets == null || widgets.contains(chainHead.first)) {
                applyChainConstraints(constraintLayout, linearSystem, orientation, offset, chainHead);
            }
            index++;
        }
    }
}
