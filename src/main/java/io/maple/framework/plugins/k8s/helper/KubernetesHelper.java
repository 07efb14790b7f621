/*
 * Declares a public class that has no fields or methods.
 */
package io.maple.framework.plugins.k8s.helper;

public class KubernetesHelper {
}
