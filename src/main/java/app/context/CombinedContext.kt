/*
 * Represents a coroutine context as an immutable chain in which each node holds its newest element
 * and everything older sits in left, ending in a single element. Lookup and removal walk from the
 * newest node inward, fold visits the chain oldest first, and equality compares node counts and
 * then elements by key, so two chains holding the same elements in a different order are equal.
 */
package app.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public class CombinedContext constructor(
    val element: CoroutineContext.Element,
    val left: CoroutineContext
) : CoroutineContext, Serializable {

    /**
     * Folds left first, so the innermost element meets the initial value and this node's element
     * is applied last.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun <E: CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // Walks the chain iteratively from the newest node, so the first match wins and a deep
        // chain needs no recursion; the innermost left answers through its own get.
        var cur = this
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val el = cur.element.get(key)
            if (el != null) return el as E
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next.get(key)
            }
        }
    }

    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        element.get(key)?.let { return left }
        val newLeft = left.minusKey(key)
        // Returns this when nothing was removed, so callers can detect no change by identity, and
        // collapses to the bare element when the older part became empty.
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is CombinedContext) {
            return false
        }

        var temp: CombinedContext = other
        // Both counts start at 2, for the outer element plus the innermost one, and each further
        // link adds one, so a chain of three elements counts 3.
        var count2 = 2
        do {
            temp = temp.left as? CombinedContext ?: break
            count2++
        } while (true)

        temp = this
        var count1 = 2
        do {
            temp = temp.left as? CombinedContext ?: break
            count1++
        } while (true)

        if (count2 != count1) {
            return false
        }

        temp = this
        do {
            val el = temp.element

            // Each element is looked up by key in other, so order does not matter; equal counts
            // plus every element found equal mean both chains hold the same elements.
            var otherEl = other[el.key]
            if (otherEl != el) {
                return false
            }

            val next = temp.left
            if (next is CombinedContext) {
                temp = next
                continue
            }

            // the innermost left part is a single element
            val last = next as CoroutineContext.Element
            otherEl = other[last.key]
            if (otherEl != last) {
                return false
            }

            break
        } while (true)

        return true
    }


    override fun toString(): String =
        "[" + fold("") { acc: String, element: CoroutineContext.Element ->
            if (acc.isEmpty()) {
                acc + element.toString()
            } else {
                acc + ", " + element.toString()
            }
        } + "]"
}
