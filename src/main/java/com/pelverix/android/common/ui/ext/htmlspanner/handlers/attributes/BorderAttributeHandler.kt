/*
 * Adds a list-item span for an HTML node whose parent is an ol or ul, then always passes the node
 * on to the wrapped handler. Under ol the span carries the node's 1-based position among its li
 * siblings; under ul it carries no number. Nodes under any other parent get only the wrapped
 * handling.
 */
package com.pelverix.android.common.ui.ext.htmlspanner.handlers.attributes

import android.text.SpannableStringBuilder
import com.pelverix.android.common.ui.ext.htmlspanner.SpanStack
import com.pelverix.android.common.ui.ext.htmlspanner.handlers.StyledTextHandler
import com.pelverix.android.common.ui.ext.htmlspanner.spans.ListItemSpan
import com.pelverix.android.common.ui.ext.htmlspanner.style.Style
import org.htmlcleaner.TagNode

/**
 * ol/ul相关的html标签处理<br></br>
 */
class BorderAttributeHandlerKt(val handler: StyledTextHandler) : WrappingStyleHandler(handler) {

    /**
     * get current node position in parent
     */
    private fun getMyIndex(node: TagNode): Int {

        // A node without a parent has no position, so it gets -1.
        if (node.parent == null)

            return -1

        val parent = node.parent

        var count = 1

        for (child in parent.children) {

            if (child === node)

                return count

            // Only li tag siblings before the node raise the count; text and other tags are
            // skipped, so a node after two li and one p gets 3.
            if (child is TagNode && "li" == child.name) {

                count++

            }

        }

        // Reached only if the node is not among its parent's children.
        return -1

    }

    /**
     * Get parent name
     */
    private fun getParentName(node: TagNode): String? {

        return if (node.parent == null)

            null

        else

            node.parent.name

    }

    /**
     * Handle tag node
     */
    override fun handleTagNode(node: TagNode, builder: SpannableStringBuilder, start: Int,
                               end: Int, useStyle: Style, spanStack: SpanStack) {

        if ("ol" == getParentName(node)) {

            spanStack.pushSpan(ListItemSpan(getMyIndex(node)), start, end)

        } else if ("ul" == getParentName(node)) {

            spanStack.pushSpan(ListItemSpan(), start, end)

        }

        // Runs for every node, with or without a list span.
        super.handleTagNode(node, builder, start, end, useStyle, spanStack)

    }

}
