package com.mivorio.dev276233.app433380;

/**
 * Type of Radio85021's listRefreshTask field. Nothing creates one or calls a member of it.
 */
final class ListRefreshTask {
}
